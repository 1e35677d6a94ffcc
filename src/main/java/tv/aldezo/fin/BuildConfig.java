package tv.aldezo.fin;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "tv.aldezo.fin";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "0.2.0-beta1";
}
