package tv.aldezo.fin.hce

import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import java.security.SecureRandom

// Android HCE Service: presents the toy FIN-TOY card over NFC.
//
// When declared with BIND_NFC_SERVICE in AndroidManifest and registered
// as a HCE service for FIN-TOY AID, this Service receives APDUs from an
// NFC reader terminal and hands them to FinToyProtocol.
class FinToyCardService : HostApduService() {

    /**
     * One generator per service instance, reused for every nonce and demo ID the protocol asks
     * for.
     */
    private val random = SecureRandom()
    private lateinit var protocol: FinToyProtocol

    override fun onCreate() {
        super.onCreate()
        // Reads the stored key, or creates and persists one on first run, so signatures stay
        // stable across restarts.
        val key = ToyCredentialStore(this).getOrCreateKey()
        protocol = FinToyProtocol(key) {
            val nonce = ByteArray(FinToyProtocol.NONCE_LEN)
            random.nextBytes(nonce)
            nonce
        }
    }

    override fun processCommandApdu(commandApdu: ByteArray?, extras: Bundle?): ByteArray {
        // A null APDU gets a status word with no data rather than reaching the parser.
        if (commandApdu == null) return ApduResponse.SW_WRONG_LENGTH
        return protocol.process(commandApdu)
    }

    override fun onDeactivated(reason: Int) {
    }
}
