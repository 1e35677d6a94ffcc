/*
 * Runs the reader side of a fixed exchange with a Fin card over IsoDep and records each command
 * and its response as hex Steps. SELECT by the Fin AID gates the rest of the exchange. GET_INFO,
 * GET_NONCE and SIGN_CHALLENGE then follow in that order on one connection. An IOException ends
 * the run with an Error step, and the finally block closes the connection.
 */
package tv.aldezo.fin.hce

import android.nfc.Tag
import android.nfc.tech.IsoDep

import java.io.IOException

class FinReaderClient {

    data class Step(val label: String, val sent: String, val received: String, val ok: Boolean)

    /**
     * Connects to an already-discovered [Tag] via IsoDep and runs the fixed
     * exchange. Returns one [Step] per command.
     */
    fun runExchange(tag: Tag): List<Step> {
        /**
         * IsoDep.get returns null for tags without ISO-DEP; the result is then a single failed
         * step, and no connection is opened.
         */
        val isoDep = IsoDep.get(tag) ?: return listOf(
            Step("Connect", "", "This tag does not speak ISO-DEP (not a Fin card).", false),
        )
        val steps = mutableListOf<Step>()

        try {
            isoDep.connect()

            val select = buildSelect(FinToyProtocol.FIN_AID)
            val selResp = isoDep.transceive(select)
            steps += step("SELECT", select, selResp)
            // A status word other than 90 00 returns only the SELECT step, marked not ok.
            if (!selResp.endsWith90_00()) return steps // no applet -> stop (not a Fin card)

            val getInfo = command(FinToyProtocol.INS_GET_INFO) + byteArrayOf(0x00)
            steps += step("GET_INFO", getInfo, isoDep.transceive(getInfo))

            // Le carries NONCE_LEN, asking the card for exactly that many nonce bytes.
            val getNonce = command(FinToyProtocol.INS_GET_NONCE) + byteArrayOf(FinToyProtocol.NONCE_LEN.toByte())
            steps += step("GET_NONCE", getNonce, isoDep.transceive(getNonce))

            val payload = "FIN-READER challenge".toByteArray(Charsets.UTF_8)
            // The 20-byte ASCII payload gives Lc 0x14, so the command is CLA, INS, 00 00, 14 and
            // then the payload, with no Le.
            val sign = command(FinToyProtocol.INS_SIGN_CHALLENGE) + byteArrayOf(payload.size.toByte()) + payload
            steps += step("SIGN_CHALLENGE", sign, isoDep.transceive(sign))
        } catch (e: IOException) {
            steps += Step("Error", "", e.message ?: "Lost connection to the Fin card.", false)
        } finally {
            runCatching { isoDep.close() }
        }
        return steps
    }

    /** ISO 7816-4 SELECT by AID: 00 A4 04 00 Lc AID Le. */
    private fun buildSelect(aid: ByteArray): ByteArray =
        byteArrayOf(0x00, FinToyProtocol.INS_SELECT.toByte(), 0x04, 0x00, aid.size.toByte()) + aid + byteArrayOf(0x00)

    /** CLA 80, the instruction, P1 = P2 = 00. */
    private fun command(ins: Int): ByteArray =
        byteArrayOf(FinToyProtocol.CLA_PROPRIETARY.toByte(), ins.toByte(), 0x00, 0x00)

    private fun step(label: String, sent: ByteArray, resp: ByteArray): Step =
        Step(label, sent.toHex(), resp.toHex(), resp.endsWith90_00())

    /**
     * Responses shorter than two bytes count as failures.
     */
    private fun ByteArray.endsWith90_00(): Boolean = size >= 2 && this[size - 2] == 0x90.toByte() && this[size - 1] == 0x00.toByte()

    /**
     * Formats each byte as two unsigned hex digits, so 0x90, 0x00 becomes "90 00".
     */
    private fun ByteArray.toHex(): String = joinToString(" ") { "%02X".format(it) }
}
