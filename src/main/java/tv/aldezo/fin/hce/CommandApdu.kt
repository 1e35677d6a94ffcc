/*
 * Holds one parsed command APDU with content-based equality over its byte data; le is null when no
 * expected length was sent.
 */
package tv.aldezo.fin.hce

data class CommandApdu(
    val cla: Int,
    val ins: Int,
    val p1: Int,
    val p2: Int,
    val data: ByteArray,
    val le: Int?,
) {
    // Compares the data bytes by content rather than by array identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommandApdu) return false
        return cla == other.cla && ins == other.ins && p1 == other.p1 && p2 == other.p2 &&
            data.contentEquals(other.data) && le == other.le
    }

    /**
     * Hashes the same fields that equals compares, using the data's content hash so equal commands
     * hash alike; a null le contributes -1.
     */
    override fun hashCode(): Int =
        ((((cla * 31 + ins) * 31 + p1) * 31 + p2) * 31 + data.contentHashCode()) * 31 + (le ?: -1)

    override fun toString(): String =
        "" + cla + "" + ins + "" + p1 + "" + p2 + ", data=" + data.contentToString() + "" + le + ")"
}
