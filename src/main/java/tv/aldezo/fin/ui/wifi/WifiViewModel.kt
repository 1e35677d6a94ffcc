/*
 * Holds the Wi-Fi screen's state in a StateFlow that each refresh replaces with a new UiState,
 * built from the repository and the permission helper. Scan results are read only after
 * checkNearby sets a flag. That flag then stays set, so every later refresh also reads them.
 */
package tv.aldezo.fin.ui.wifi

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.wifi.WifiDiagnosticsRepository
import tv.aldezo.fin.wifi.WifiNetworkSummary
import tv.aldezo.fin.wifi.WifiPermissionHelper

/**
 * Wi-Fi state holder: the connected network is always refreshed; nearby
 * SSIDs and the derived congestion view are only read after the user asks
 * for them.
 */
class WifiViewModel(container: AppContainer) : ViewModel() {
    private val repo = container.wifiDiagnostics
    private val permissions = WifiPermissionHelper(container.appContext)

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()
    /**
     * Set only by checkNearby and never cleared here, so scanning stays requested for the rest of
     * this ViewModel's life.
     */
    private var requestedResults = false

    data class UiState(
        val current: WifiNetworkSummary? = null,
        val scan: WifiDiagnosticsRepository.ScanOutcome = WifiDiagnosticsRepository.ScanOutcome.NotRequested,
        val message: String = "",
    )

    fun requiredScanPermissions(): Array<String> = permissions.requiredScanPermissions()

    fun refresh() {
        /**
         * Replaces the whole state, so an earlier message disappears once the checks pass. Missing
         * hardware is tested before Wi-Fi being off, so a phone without Wi-Fi never shows "Wi-Fi
         * is off."
         */
        _state.value = UiState(
            current = repo.currentConnection(),
            scan = if (requestedResults) repo.scanResults()
            else WifiDiagnosticsRepository.ScanOutcome.NotRequested,
            message = when {
                !permissions.wifiSupported() -> "This phone has no Wi-Fi hardware."
                !permissions.wifiEnabled() -> "Wi-Fi is off."
                else -> ""
            },
        )
    }

    fun checkNearby() { requestedResults = true; refresh() }
}
