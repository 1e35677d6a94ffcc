/*
 * Holds the latest device capability list for the UI. It starts empty and changes only when
 * refresh runs a new probe through the container's repository, which replaces the whole list.
 */
package tv.aldezo.fin.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.core.capabilities.DeviceCapability

class CapabilitiesViewModel(
    private val container: AppContainer,
) : ViewModel() {

    private val _capabilities = MutableStateFlow<List<DeviceCapability>>(emptyList())
    val capabilities: StateFlow<List<DeviceCapability>> = _capabilities.asStateFlow()

    fun refresh() {
        _capabilities.value = container.capabilityRepository.probeAll()
    }
}
