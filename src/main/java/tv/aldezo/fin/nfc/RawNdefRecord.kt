package tv.aldezo.fin.nfc

/**
 * The four fields of one NDEF record, as the tag holds them; kept apart from android.nfc so the
 * parser works on plain bytes.
 */
public class RawNdefRecord(
    public val tnf: Short,
    public val type: ByteArray,
    public val id: ByteArray,
    public val payload: ByteArray,
)
