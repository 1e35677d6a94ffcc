package tv.aldezo.fin.nfc

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle

/** Thin wrapper around [NfcAdapter] so the screen does not touch Android NFC APIs directly. */
class NfcReaderController(private val adapter: NfcAdapter?) {

    /**
     * A null adapter means the device has no NFC hardware; enabled is then false as well.
     */
    val available: Boolean get() = adapter != null
    val enabled: Boolean get() = adapter?.isEnabled == true

    /**
     * Start reader mode; [onTag] is called for each discovered tag.
     */
    fun enable(activity: Activity, onTag: (Tag) -> Unit) {
        // Without an adapter this is a no-op and onTag is never called.
        val nfc = adapter ?: return
        // Covers the NFC-A, NFC-B, NFC-F and NFC-V tag technologies in reader mode.
        val flags = NfcAdapter.FLAG_READER_NFC_A or
            NfcAdapter.FLAG_READER_NFC_B or
            NfcAdapter.FLAG_READER_NFC_F or
            NfcAdapter.FLAG_READER_NFC_V
        val options = Bundle().apply {
            // Presence check delay in milliseconds.
            putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250)
        }
        nfc.enableReaderMode(activity, { tag -> onTag(tag) }, flags, options)
    }

    /**
     * Safe to call when no adapter exists; does nothing then.
     */
    fun disable(activity: Activity) {
        adapter?.disableReaderMode(activity)
    }
}
