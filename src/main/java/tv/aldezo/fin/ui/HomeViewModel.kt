/*
 * Holds the latest capability probe results as an observable map. Callers call refresh to re-probe
 * through the container's repository and use statusFor to read single entries.
 */
package tv.aldezo.fin.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.core.capabilities.CapabilityId
import tv.aldezo.fin.core.capabilities.CapabilityStatus

class HomeViewModel(private val container: AppContainer) : ViewModel() {

    private val _statuses = MutableStateFlow<Map<CapabilityId, CapabilityStatus>>(emptyMap())
    val statuses: StateFlow<Map<CapabilityId, CapabilityStatus>> = _statuses.asStateFlow()

    fun refresh() {
        // Probing runs on the caller's thread. If two results share an id, associate keeps the
        // last one.
        _statuses.value = container.capabilityRepository.probeAll()
            .associate { it.id to it.status }
    }

    /**
     * Falls back to Unknown before the first refresh and for ids the probe did not report.
     */
    fun statusFor(id: CapabilityId): CapabilityStatus = _statuses.value[id] ?: CapabilityStatus.Unknown
}
