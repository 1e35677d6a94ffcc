/*
 * Declares the contract for starting and stopping tag reading, plus a composition local whose
 * default bridge reports NFC as unavailable and disabled.
 */
package tv.aldezo.fin.ui

import android.nfc.Tag
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

interface NfcReaderBridge {
    val enabled: Boolean
    val available: Boolean
    fun start(onTag: (Tag) -> Unit)
    fun stop()
}

val LocalNfcReaderBridge: ProvidableCompositionLocal<NfcReaderBridge> = staticCompositionLocalOf {
        // Used when nothing provides a bridge: start ignores its callback, so onTag never fires.
        object : NfcReaderBridge {
            override val available: Boolean get() = false
            override val enabled: Boolean get() = false
            override fun start(onTag: (Tag) -> Unit) {}
            override fun stop() {}
        }
    }
