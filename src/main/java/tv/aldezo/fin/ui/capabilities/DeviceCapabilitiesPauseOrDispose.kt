/*
 * Gives a lifecycle resume-pause effect the pause-or-dispose result it must return, doing nothing
 * when paused or disposed.
 */
package tv.aldezo.fin.ui.capabilities

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class DeviceCapabilitiesPauseOrDispose(val scope: LifecycleResumePauseEffectScope) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // Nothing runs on pause or dispose.
    }
}
