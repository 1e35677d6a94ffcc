/*
 * Masks hardware identifiers for display and derives short salted hash tags for them. NFC IDs and
 * MAC-style addresses first go through private helpers that drop non-alphanumeric characters,
 * uppercase the rest, check for hex and split it into two-character bytes. The public functions
 * then keep only the first and last byte. Input that fails this normalization returns the EMPTY
 * placeholder rather than throwing.
 */
package tv.aldezo.fin.core.redaction

import java.security.MessageDigest

object IdentifierRedactor {
    const val EMPTY: String = "—"

    fun redactNfcId(raw: String): String {
        val bytes = normalizeHexBytes(raw) ?: return EMPTY
        if (bytes.isEmpty()) return EMPTY
        // One or two bytes are shown whole, e.g. "04a1" gives "04 A1 (2 bytes)".
        if (bytes.size <= 2) {
            val shown = bytes.joinToString(" ")
            return "$shown (${bytes.size} byte${plural(bytes.size)})"
        }
        val first = bytes.first()
        val last = bytes.last()
        // Each middle byte becomes a bullet pair, e.g. "04:A1:B2:C3" gives "04 •• •• C3 (4
        // bytes)".
        val hidden = List(bytes.size - 2) { "••" }
        val pretty = (listOf(first) + hidden + listOf(last)).joinToString(" ")
        return "$pretty (${bytes.size} bytes)"
    }

    fun redactBleAddress(raw: String): String {
        val octets = normalizeMacOctets(raw) ?: return EMPTY
        if (octets.size < 2) return EMPTY
        val hidden = List(octets.size - 2) { ".." }
        // Only six octets pass normalization, so "aa-bb-cc-dd-ee-ff" gives "AA:..:..:..:..:FF".
        val pretty = (listOf(octets.first()) + hidden + listOf(octets.last())).joinToString(":")
        return pretty
    }

    fun redactWifiBssid(raw: String): String = redactBleAddress(raw)

    fun hashIdentifier(raw: String, salt: String): String {
        if (raw.isBlank()) return EMPTY
        val md = MessageDigest.getInstance("SHA-256")
        // Trimming and lowercasing let case or whitespace variants hash alike; the result is "#"
        // plus the first 12 hex characters (48 bits) of SHA-256 over salt then value.
        val normalized = raw.trim().lowercase()
        val digest = md.digest((salt + normalized).toByteArray(Charsets.UTF_8))
        val hex = digest.joinToString("") { "%02x".format(it) }
        val shortHex = hex.take(12)
        return "#$shortHex"
    }

    private fun normalizeHexBytes(raw: String): List<String>? {
        // Separators such as colons or spaces are removed, but non-hex letters stay so the next
        // check rejects them.
        val cleaned = raw.filter { it.isLetterOrDigit() }.uppercase()
        if (cleaned.isEmpty() || (cleaned.length % 2) != 0) return null
        if (!cleaned.all { it in "0123456789ABCDEF" }) return null
        return cleaned.chunked(2)
    }

    private fun normalizeMacOctets(raw: String): List<String>? {
        val cleaned = raw.filter { it.isLetterOrDigit() }.uppercase()
        if (cleaned.length != 12) return null
        if (!cleaned.all { it in "0123456789ABCDEF" }) return null
        return cleaned.chunked(2)
    }

    private fun plural(n: Int) = if (n == 1) "" else "s"
}
