/*
 * Models the kinds of content that can be requested for writing to an NFC tag, each variant
 * carrying its own fields and a describe() text for showing the request. Being sealed, a when over
 * it can be exhaustive.
 */
package tv.aldezo.fin.nfc

/**
 * Description of what the app is asking to write onto an NFC tag.
 */
sealed interface NfcWriteRequest {

    /** Human-readable summary of the request. */
    fun describe(): String

    data class Url(val url: String) : NfcWriteRequest {
        override fun describe(): String = "URL: $url"
    }

    data class TextNote(val text: String, val language: String = "en") : NfcWriteRequest {
        override fun describe(): String = "Text note (lang=$language): \"$text\""
    }

    data class WifiNote(val ssid: String, val note: String) : NfcWriteRequest {
        /**
         * The text shows only the SSID; the note field is not included.
         */
        override fun describe(): String = "Wi-Fi note for SSID \"$ssid\" (password NOT encoded)"
    }

    data class VCard(val name: String, val phone: String?, val email: String?) : NfcWriteRequest {
        /**
         * Each absent field adds nothing, so VCard("A", null, "a@b") gives "Contact: A, a@b".
         */
        override fun describe(): String =
            "Contact: $name${phone ?.let { ", $it" } ?: ""}${email ?.let { ", $it" } ?: ""}"
    }

    data class JsonNote(val json: String) : NfcWriteRequest {
        /**
         * Only the length is reported, e.g. "{}" gives "JSON note (2 chars)".
         */
        override fun describe(): String = "JSON note (${json.length} chars)"
    }

    /**
     * `https://fin.app.example/<path>` deep link.
     */
    data class FinDeepLink(val path: String) : NfcWriteRequest {
        /**
         * The path is appended unchanged after the slash.
         */
        override fun describe(): String = "Fin deep link: https://fin.app.example/$path"
    }
}
