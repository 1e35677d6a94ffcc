/*
 * Supplies the pause-or-dispose half of a resume/pause lifecycle effect and does no work at either
 * point.
 */
package tv.aldezo.fin.ui.qr

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

internal class ScanPaneLifecycleResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // Nothing to do on pause or dispose.
    }
}
