/*
 * Checks the toy card protocol and its APDU parser byte by byte. The card refuses commands sent
 * out of order or outside its class and instruction set, and a signature needs a nonce that works
 * only once. The parser accepts each short form (header only, Lc with data, Le) and rejects
 * lengths that do not add up.
 */
package tv.aldezo.fin.hce

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FinToyProtocolTest {
    private val select = byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00, 0x07) + FinToyProtocol.FIN_AID
    /**
     * The status word is the last two bytes of any reply.
     */
    private fun sw(response: ByteArray) = response.copyOfRange(response.size - 2, response.size)
    /**
     * Builds a header with P1 and P2 at 0 and adds an Lc byte only when data is given: cmd(0x80,
     * 0x30, 1) is 80 30 00 00 01 01.
     */
    private fun cmd(cla: Int, ins: Int, vararg data: Byte) =
        byteArrayOf(cla.toByte(), ins.toByte(), 0, 0) + if (data.isEmpty()) byteArrayOf() else byteArrayOf(data.size.toByte()) + data

    @Test
    fun cardRefusesWhatItShould() {
        val protocol = FinToyProtocol(ByteArray(32)) { ByteArray(16) { it.toByte() } }
        // Nothing before SELECT, and a SELECT of another AID selects nothing.
        assertArrayEquals(ApduResponse.SW_CONDITIONS_NOT_SATISFIED, sw(protocol.process(cmd(0x80, 0xCA))))
        // Index 2 is P1; setting it to 4 makes a select by name like the one above, but for
        // another AID.
        assertArrayEquals(ApduResponse.SW_FILE_NOT_FOUND, sw(protocol.process(cmd(0x00, 0xA4, 1, 2, 3).also { it[2] = 4 })))
        assertArrayEquals(ApduResponse.SW_OK, sw(protocol.process(select)))
        assertArrayEquals(ApduResponse.SW_CLA_NOT_SUPPORTED, sw(protocol.process(cmd(0x00, 0xCA))))
        assertArrayEquals(ApduResponse.SW_INS_NOT_SUPPORTED, sw(protocol.process(cmd(0x80, 0x99))))
        // A sign needs a fresh nonce, and data; the nonce is single-use.
        assertArrayEquals(ApduResponse.SW_CONDITIONS_NOT_SATISFIED, sw(protocol.process(cmd(0x80, 0x30, 1))))
        protocol.process(cmd(0x80, 0x20))
        // A sign without data fails on length and leaves the nonce unused, so the next sign still
        // succeeds. The refusal is the whole reply.
        assertArrayEquals(ApduResponse.SW_WRONG_LENGTH, protocol.process(cmd(0x80, 0x30)))
        assertEquals(18, protocol.process(cmd(0x80, 0x30, 1)).size)
        assertArrayEquals(ApduResponse.SW_CONDITIONS_NOT_SATISFIED, sw(protocol.process(cmd(0x80, 0x30, 1))))
        assertEquals(10, protocol.process(cmd(0x80, 0x10)).size)
        assertArrayEquals(ApduResponse.SW_WRONG_LENGTH, protocol.process(byteArrayOf(0x00, 0xA4.toByte())))
    }

    @Test
    fun parserReadsEachShortLengthForm() {
        assertEquals(CommandApdu(0x80, 0xCA, 1, 2, ByteArray(0), null), ApduParser.parse(byteArrayOf(0x80.toByte(), 0xCA.toByte(), 1, 2)))
        // An Le byte of 0 stands for 256.
        assertEquals(256, ApduParser.parse(byteArrayOf(0, 0, 0, 0, 0))!!.le)
        assertEquals(16, ApduParser.parse(byteArrayOf(0, 0, 0, 0, 16))!!.le)
        assertEquals(CommandApdu(0, 0, 0, 0, byteArrayOf(7, 8), null), ApduParser.parse(byteArrayOf(0, 0, 0, 0, 2, 7, 8)))
        assertEquals(CommandApdu(0, 0, 0, 0, byteArrayOf(7), 256), ApduParser.parse(byteArrayOf(0, 0, 0, 0, 1, 7, 0)))
        assertNull(ApduParser.parse(byteArrayOf(0, 0, 0)))
        // Bytes missing or left over after the stated lengths give null.
        assertNull(ApduParser.parse(byteArrayOf(0, 0, 0, 0, 0, 1)))
        assertNull(ApduParser.parse(byteArrayOf(0, 0, 0, 0, 3, 7)))
        assertNull(ApduParser.parse(byteArrayOf(0, 0, 0, 0, 1, 7, 0, 0)))
    }
}
