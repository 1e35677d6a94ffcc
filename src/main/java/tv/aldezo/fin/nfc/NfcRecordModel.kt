package tv.aldezo.fin.nfc

/**
 * Typed view over parsed NDEF records.
 */
public sealed interface NfcRecordModel {
    /**
     * Short label for the record kind, separate from the per-record summary text.
     */
    public val kindLabel: String
    public val summary: String

    public data class Text(val language: String, val text: String) : NfcRecordModel {
        override val kindLabel: String get() = "Text"
        override val summary: String get() = "[$language] $text"
    }

    public data class Uri(val uri: String) : NfcRecordModel {
        override val kindLabel: String get() = "URI"
        override val summary: String get() = uri
    }

    /** A MIME-typed payload; the summary shows the preview text when present, otherwise type and size. */
    public data class Mime(val mimeType: String, val bytes: Int, val previewText: String?) : NfcRecordModel {
        override val kindLabel: String get() = "MIME"
        /**
         * A non-null previewText wins even when empty; only null falls back to type and size.
         */
        override val summary: String get() = previewText?.let { "$mimeType — $it" } ?: "$mimeType ($bytes bytes)"
    }

    public data class External(val domainType: String, val bytes: Int) : NfcRecordModel {
        override val kindLabel: String get() = "External type"
        override val summary: String get() = "$domainType ($bytes bytes)"
    }

    /**
     * The Unit field exists only because a data class needs a constructor property; every instance
     * compares equal.
     */
    public data class Empty(val placeholder: Unit = Unit) : NfcRecordModel {
        override val kindLabel: String get() = "Empty"
        override val summary: String get() = "(empty record)"
    }

    /** Records that are not decoded — TNF label and size only. */
    public data class UnknownSummary(val tnfLabel: String, val bytes: Int) : NfcRecordModel {
        override val kindLabel: String get() = "Unknown"
        override val summary: String get() = "$tnfLabel record, $bytes bytes (not decoded)"
    }
}
