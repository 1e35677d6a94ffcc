package tv.aldezo.fin.ui

import android.nfc.Tag

interface NfcReaderBridge {
    val enabled: Boolean
    val available: Boolean
    /**
     * onTag receives each discovered Tag until stop() is called.
     */
    fun start(onTag: (Tag) -> Unit)
    fun stop()
}
