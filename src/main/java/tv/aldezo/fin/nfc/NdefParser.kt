package tv.aldezo.fin.nfc

import java.nio.charset.Charset

/**
 * Decodes NDEF records into [NfcRecordModel]s following the NFC Forum record type definitions.
 * Nothing is opened or followed; a record that cannot be decoded is summarised, not dropped.
 */
public object NdefParser {

    private const val TNF_EMPTY: Short = 0
    private const val TNF_WELL_KNOWN: Short = 1
    private const val TNF_MIME_MEDIA: Short = 2
    private const val TNF_ABSOLUTE_URI: Short = 3
    private const val TNF_EXTERNAL_TYPE: Short = 4

    /** Longest MIME preview shown, in characters. */
    private const val PREVIEW_CHARS = 120

    /** URI identifier codes 0x00–0x23 of the NFC Forum URI record type definition. */
    private val URI_PREFIXES = listOf(
        "", "http://www.", "https://www.", "http://", "https://", "tel:", "mailto:",
        "ftp://anonymous:anonymous@", "ftp://ftp.", "ftps://", "sftp://", "smb://", "nfs://",
        "ftp://", "dav://", "news:", "telnet://", "imap:", "rtsp://", "urn:", "pop:", "sip:",
        "sips:", "tftp:", "btspp://", "btl2cap://", "btgoep://", "tcpobex://", "irdaobex://",
        "file://", "urn:epc:id:", "urn:epc:tag:", "urn:epc:pat:", "urn:epc:raw:", "urn:epc:",
        "urn:nfc:",
    )

    public fun parse(records: List<RawNdefRecord>): List<NfcRecordModel> = records.map(::parseRecord)

    private fun parseRecord(record: RawNdefRecord): NfcRecordModel = when (record.tnf) {
        TNF_EMPTY -> NfcRecordModel.Empty()
        TNF_WELL_KNOWN -> when (String(record.type, Charsets.US_ASCII)) {
            "T" -> parseText(record.payload)
            "U" -> parseUri(record.payload)
            else -> null
        } ?: NfcRecordModel.UnknownSummary(tnfLabel(record.tnf), record.payload.size)
        TNF_MIME_MEDIA -> {
            val mime = String(record.type, Charsets.US_ASCII).lowercase()
            NfcRecordModel.Mime(mime, record.payload.size, preview(mime, record.payload))
        }
        TNF_ABSOLUTE_URI -> NfcRecordModel.Uri(String(record.type, Charsets.UTF_8))
        TNF_EXTERNAL_TYPE -> NfcRecordModel.External(String(record.type, Charsets.US_ASCII), record.payload.size)
        else -> NfcRecordModel.UnknownSummary(tnfLabel(record.tnf), record.payload.size)
    }

    /**
     * Status byte: bit 7 set means UTF-16, bits 0–5 give the length of the IANA language code that
     * follows; the rest is the text. Null when the language length runs past the payload.
     */
    private fun parseText(payload: ByteArray): NfcRecordModel? {
        if (payload.isEmpty()) return null
        val status = payload[0].toInt()
        val languageLength = status and 0x3F
        if (1 + languageLength > payload.size) return null
        val charset = if (status and 0x80 != 0) Charsets.UTF_16 else Charsets.UTF_8
        val language = String(payload, 1, languageLength, Charsets.US_ASCII)
        val text = String(payload, 1 + languageLength, payload.size - 1 - languageLength, charset)
        return NfcRecordModel.Text(language, text)
    }

    /** First byte is the prefix code; an unknown code adds no prefix. Null for an empty payload. */
    private fun parseUri(payload: ByteArray): NfcRecordModel? {
        if (payload.isEmpty()) return null
        val prefix = URI_PREFIXES.getOrElse(payload[0].toInt() and 0xFF) { "" }
        return NfcRecordModel.Uri(prefix + String(payload, 1, payload.size - 1, Charsets.UTF_8))
    }

    /** Textual MIME types get the start of their text; binary ones none. */
    private fun preview(mime: String, payload: ByteArray): String? {
        val textual = mime.startsWith("text/") || mime.endsWith("/json") || mime.endsWith("+json") ||
            mime.endsWith("/xml") || mime.endsWith("+xml")
        if (!textual) return null
        val charset = mime.substringAfter("charset=", "").takeIf { it.isNotEmpty() && Charset.isSupported(it) }
        val text = String(payload, charset?.let(Charset::forName) ?: Charsets.UTF_8)
        return if (text.length > PREVIEW_CHARS) text.take(PREVIEW_CHARS) + "…" else text
    }

    private fun tnfLabel(tnf: Short): String = when (tnf.toInt()) {
        1 -> "Well-known"
        5 -> "Unknown"
        6 -> "Unchanged"
        else -> "Reserved TNF $tnf"
    }
}
