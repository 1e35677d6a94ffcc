/*
 * A zero-argument function reference bound to a receiver; invoking it calls clearScan, and a
 * receiver that is not a QrViewModel throws ClassCastException.
 */
package tv.aldezo.fin.ui.qr

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ClearScanReference(receiver: Any) : FunctionReferenceImpl(
    0,
    receiver,
    QrViewModel::class.java,
    "clearScan",
    "clearScan()V",
    0,
), () -> Any? {
    override fun invoke() {
        (this.receiver as QrViewModel).clearScan()
    }
}
