/*
 * Assembles response APDUs by appending a two-byte status word to optional response data.
 */
package tv.aldezo.fin.hce

/** Builds APDU responses: response data (optional) followed by 2-byte SW1SW2. */
object ApduResponse {
    val SW_OK: ByteArray = byteArrayOf(0x90.toByte(), 0x00)
    val SW_FILE_NOT_FOUND: ByteArray = byteArrayOf(0x6A.toByte(), 0x82.toByte())
    val SW_INS_NOT_SUPPORTED: ByteArray = byteArrayOf(0x6D.toByte(), 0x00)
    val SW_WRONG_LENGTH: ByteArray = byteArrayOf(0x67.toByte(), 0x00)
    val SW_CONDITIONS_NOT_SATISFIED: ByteArray = byteArrayOf(0x69.toByte(), 0x85.toByte())
    val SW_CLA_NOT_SUPPORTED: ByteArray = byteArrayOf(0x6E.toByte(), 0x00)

    /**
     * Builds a new array with the data first, so ok() gives just 90 00 and ok with three data
     * bytes gives five bytes.
     */
    fun of(data: ByteArray, sw: ByteArray): ByteArray = data + sw

    fun ok(data: ByteArray = ByteArray(0)): ByteArray = of(data, SW_OK)
}
