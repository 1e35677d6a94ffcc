package tv.aldezo.fin;

public final class R {
  private R() {
    // This class is not publicly instantiable.
  }

  public static final class drawable {
    private drawable() {
      // This class is not publicly instantiable.
    }

    public static int ic_fin_card_banner = 2131099748;

    public static int ic_launcher_background = 2131099749;

    public static int ic_launcher_foreground = 2131099750;
  }

  public static final class mipmap {
    private mipmap() {
      // This class is not publicly instantiable.
    }

    public static int ic_launcher = 2131427328;

    public static int ic_launcher_round = 2131427329;
  }

  public static final class string {
    private string() {
      // This class is not publicly instantiable.
    }

    public static int app_name = 2131492892;

    public static int hce_aid_group_desc = 2131492905;

    public static int hce_service_desc = 2131492906;

    public static int tagline = 2131492978;
  }

  public static final class style {
    private style() {
      // This class is not publicly instantiable.
    }

    public static int Theme_Fin = 2131558670;
  }

  public static final class xml {
    private xml() {
      // This class is not publicly instantiable.
    }

    public static int apduservice = 2131689472;

    public static int data_extraction_rules = 2131689473;

    public static int file_paths = 2131689474;
  }
}
