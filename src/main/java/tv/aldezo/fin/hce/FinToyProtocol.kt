package tv.aldezo.fin.hce

import java.nio.charset.StandardCharsets
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

// FIN-TOY protocol
//
// APDU flow:
//
//   SELECT(FIN AID) → selected, FIN-TOY banner
//   GET INFO → FIN-TOY banner
//   GET NONCE → 16-byte nonce
//   SIGN CHALLENGE(data) → 16-byte signature over nonce + data (nonce is single-use)
//   GET RANDOM-DEMO-ID → 8-byte demoID
//
// Constants follow the patterns of common HCE applet design:
//   CLA:  0x80 (ISO 7816 proprietary)

class FinToyProtocol(
    private val secretKey: ByteArray,        // 32 bytes, from ToyCredentialStore
    private val nonceSupplier: () -> ByteArray,  // for testing, injectable; production: SecureRandom
) {
    companion object {
        // ISO 7816 SELECT by AID: CLA INS P1 P2 Lc [data] [Le]
        const val INS_SELECT             = 0xA4   // 164 — ISO 7816 SELECT
        const val INS_GET_INFO           = 0xCA   // 202 — proprietary GET INFO (banner)
        const val INS_GET_NONCE          = 0x20   // 32 — get a nonce
        const val INS_SIGN_CHALLENGE     = 0x30   // 48 — sign the last nonce plus challenge data
        const val INS_GET_RANDOM_DEMO_ID = 0x10   // 16 — get random demoID

        // ISO 7816 sets Class Byte 0x80 for proprietary commands.
        const val CLA_PROPRIETARY = 0x80

        // Toy AID
        val FIN_AID = byteArrayOf(0xF0.toByte(), 'F'.code.toByte(), 'I'.code.toByte(), 'N'.code.toByte(),
                                  'T'.code.toByte(), 'O'.code.toByte(), 'Y'.code.toByte())

        const val NONCE_LEN       = 16
        const val SIGNATURE_LEN   = 16   // toy: HMAC truncated to 16 bytes
        const val DEMO_ID_LEN     = 8

        // Toy banner (educational)
        const val INFO_BANNER = "FIN-TOY learning card v1 — not a real credential"
    }

    private var selected = false
    private var lastNonce: ByteArray? = null

    // ── Main dispatch ────────────────────────────────────────────────────────

    /** Process a single APDU command. Returns the response APDU bytes (including SW1SW2). */
    fun process(commandBytes: ByteArray): ByteArray {
        val cmd = ApduParser.parse(commandBytes) ?: return ApduResponse.SW_WRONG_LENGTH

        // SELECT by AID is allowed in any state.
        if (cmd.ins == INS_SELECT && cmd.p1 == 0x04) {
            val aid = cmd.data.toAidOrNull()
            // Prefix match, so an AID longer than FIN_AID but starting with it also selects.
            return if (aid != null && aid.startsWith(FIN_AID)) {
                selected = true
                ApduResponse.ok(INFO_BANNER.toByteArray(StandardCharsets.UTF_8))
            } else {
                // A failed SELECT leaves the selected flag as it was.
                ApduResponse.of(ByteArray(0), ApduResponse.SW_FILE_NOT_FOUND)
            }
        }

        // Other commands require selected state.
        if (!selected) return ApduResponse.of(ByteArray(0), ApduResponse.SW_CONDITIONS_NOT_SATISFIED)

        // Only CLA 0x80 reaches the proprietary commands; SELECT is handled before this check and
        // accepts any CLA.
        if (cmd.cla != CLA_PROPRIETARY) return ApduResponse.of(ByteArray(0), ApduResponse.SW_CLA_NOT_SUPPORTED)

        return when (cmd.ins) {
            INS_GET_INFO    -> ApduResponse.ok(INFO_BANNER.toByteArray(StandardCharsets.UTF_8))
            INS_GET_NONCE   -> {
                // copyOf pads with zeros or truncates, so the nonce is always exactly 16 bytes
                // whatever the supplier returns.
                val nonce = nonceSupplier().copyOf(NONCE_LEN)
                // Each GET NONCE replaces the previous one; only the most recent nonce can be
                // signed.
                lastNonce = nonce
                ApduResponse.ok(nonce)
            }
            INS_SIGN_CHALLENGE -> {
                // SIGN CHALLENGE without a fresh nonce is refused, including a second sign after
                // the nonce was used.
                val nonce = lastNonce
                    ?: return ApduResponse.of(ByteArray(0), ApduResponse.SW_CONDITIONS_NOT_SATISFIED)
                // Empty challenge data is rejected before the nonce is consumed, so the nonce
                // stays usable.
                if (cmd.data.isEmpty()) return ApduResponse.SW_WRONG_LENGTH
                // Message is the 16 nonce bytes followed by the challenge data, e.g. 16 + 4 data
                // bytes gives a 20-byte input.
                val sig = sign(nonce + cmd.data)
                lastNonce = null   // single-use nonce
                ApduResponse.ok(sig)
            }
            INS_GET_RANDOM_DEMO_ID -> {
                // Takes the first 8 bytes of a fresh supplier value; lastNonce is left untouched.
                val rand = nonceSupplier().copyOf(DEMO_ID_LEN)
                ApduResponse.ok(rand)
            }
            else            -> ApduResponse.of(ByteArray(0), ApduResponse.SW_INS_NOT_SUPPORTED)
        }
    }

    // ── HMAC-SHA-256(key, message) → first 16 bytes ──────────────────────────

    fun sign(message: ByteArray): ByteArray {
        // A new Mac per call avoids sharing mutable Mac state between calls.
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secretKey, "HmacSHA256"))
        // Keeps the first 16 of the 32 HMAC-SHA-256 bytes.
        return mac.doFinal(message).copyOf(SIGNATURE_LEN)
    }

    private fun ByteArray.startsWith(prefix: ByteArray): Boolean {
        if (size < prefix.size) return false
        for (i in prefix.indices) if (this[i] != prefix[i]) return false
        return true
    }

    /**
     * An empty AID counts as absent so SELECT with no data fails.
     */
    private fun ByteArray.toAidOrNull(): ByteArray? = if (isEmpty()) null else this
}
