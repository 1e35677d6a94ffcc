package tv.aldezo.fin.hce

/**
 * Minimal ISO 7816-4 / ISO-DEP command APDU parser.
 *
 * Handles the short length forms for both the command data (Lc) and the
 * expected response length (Le); a zero Le byte means 256.
 */
object ApduParser {

    fun parse(bytes: ByteArray): CommandApdu? {
        if (bytes.size < 4) return null
        val cla = bytes[0].toInt() and 0xFF
        val ins = bytes[1].toInt() and 0xFF
        val p1 = bytes[2].toInt() and 0xFF
        val p2 = bytes[3].toInt() and 0xFF

        if (bytes.size == 4) return CommandApdu(cla, ins, p1, p2, ByteArray(0), null)

        if (bytes.size == 5) {
            val le = bytes[4].toInt() and 0xFF
            return CommandApdu(cla, ins, p1, p2, ByteArray(0), if (le == 0) 256 else le)
        }

        val lc = bytes[4].toInt() and 0xFF
        if (lc == 0) return null
        val dataEnd = 5 + lc
        if (dataEnd > bytes.size) return null

        val data = bytes.copyOfRange(5, dataEnd)
        val remaining = bytes.size - dataEnd
        return when (remaining) {
            0 -> CommandApdu(cla, ins, p1, p2, data, null)
            1 -> {
                val le = bytes[dataEnd].toInt() and 0xFF
                CommandApdu(cla, ins, p1, p2, data, if (le == 0) 256 else le)
            }
            else -> null
        }
    }
}
