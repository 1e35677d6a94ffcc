package tv.aldezo.fin.qr

/**
 * Builds the text a QR code carries for each kind of content, in the formats phone scanners
 * understand: plain text, a URL, a `WIFI:` network code, a vCard and Fin's own https link.
 */
object QrPayloads {

    fun text(value: String): String = value

    /** A value without a scheme is taken as a web address. */
    fun url(value: String): String {
        val trimmed = value.trim()
        return if ("://" in trimmed || trimmed.startsWith("mailto:") || trimmed.startsWith("tel:")) trimmed else "https://$trimmed"
    }

    /**
     * `WIFI:T:<auth>;S:<ssid>;P:<password>;H:true;;` — the password only when [includePassword]
     * is set and one is given, `H:` only for a hidden network.
     */
    fun wifi(ssid: String, password: String, auth: String, hidden: Boolean, includePassword: Boolean): String =
        buildString {
            append("WIFI:T:").append(escapeWifi(auth)).append(';')
            append("S:").append(escapeWifi(ssid)).append(';')
            if (includePassword && password.isNotEmpty()) append("P:").append(escapeWifi(password)).append(';')
            if (hidden) append("H:true;")
            append(';')
        }

    /** vCard 3.0 with the name and each given optional field. */
    fun vcard(name: String, phone: String?, email: String?, note: String?): String = buildString {
        append("BEGIN:VCARD\r\nVERSION:3.0\r\n")
        append("FN:").append(escapeVCard(name)).append("\r\n")
        phone?.let { append("TEL;TYPE=CELL:").append(escapeVCard(it)).append("\r\n") }
        email?.let { append("EMAIL:").append(escapeVCard(it)).append("\r\n") }
        note?.let { append("NOTE:").append(escapeVCard(it)).append("\r\n") }
        append("END:VCARD")
    }

    /** The app's https link, formed as NdefWriter forms it for tags. */
    fun finDeepLink(path: String): String = "https://fin.aldezo.tv/${path.trimStart('/')}"

    /** The WIFI: format reserves \ ; , : and ". */
    private fun escapeWifi(value: String): String = value.replace(Regex("""([\\;,:"])"""), """\\$1""")

    private fun escapeVCard(value: String): String =
        value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n")
}
