/*
 * Runs a Bluetooth scan screen. The UI observes a single UiState through state, and each method
 * replaces it with a modified copy. startScan refreshes the permission and radio gates, then
 * collects scanner events into the device list until Finished, Failed or stopScan. Notes typed
 * with setNote carry over into later updates, and saveToReport hands the current list to the
 * report repository.
 */
package tv.aldezo.fin.ui.ble

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.ble.BlePermissionHelper
import tv.aldezo.fin.ble.BleScanResultModel
import tv.aldezo.fin.ble.BleScannerRepository

class BleViewModel(container: AppContainer) : ViewModel() {
    data class UiState(
        val scanning: Boolean = false,
        val devices: List<BleScanResultModel> = emptyList(),
        val status: String = "Start a short scan to see devices advertising over Bluetooth.",
        val needsPermission: Boolean = false,
        val bluetoothOff: Boolean = false,
        val supported: Boolean = true,
        val locationOff: Boolean = false,
    )

    /**
     * Set only by startScan, and cleared by stopScan.
     */
    private var scanJob: Job? = null
    private val scanner = container.bleScanner
    private val permissions = BlePermissionHelper(container.appContext)
    private val reports = container.reportRepository
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    fun requiredPermissions(): Array<String> = permissions.requiredPermissions()

    /**
     * Re-reads the device conditions on each call, so the flags show conditions as they are now
     * rather than from the first check.
     */
    fun refreshGates() {
        _state.value = _state.value.copy(
            needsPermission = !permissions.permissionsGranted(),
            bluetoothOff = !permissions.bluetoothEnabled(),
            supported = permissions.bluetoothSupported(),
            locationOff = !permissions.locationEnabled(),
        )
    }

    fun startScan() {
        refreshGates()
        // Gates are refreshed before this check so that a refused start still shows its reason. A
        // second start during a scan is ignored.
        if (!permissions.readyToScan() || _state.value.scanning) return
        _state.value = _state.value.copy(scanning = true, devices = emptyList(), status = "Looking for devices for 20 seconds…")
        scanJob = viewModelScope.launch {
            // Collection runs until the flow ends or the job is cancelled, and each event replaces
            // part of the state.
            scanner.scan().collect { event ->
                when (event) {
                    is BleScannerRepository.ScanEvent.Update -> {
                        // Notes are typed into this state, so a re-sighted device keeps its note.
                        val notes = _state.value.devices.associate { it.rawAddress to it.userNote }
                        // Example: the state holds A with note "desk", and an update brings A at
                        // -60 and B at -40. The result is B, then A carrying "desk".
                        _state.value = _state.value.copy(
                            devices = event.devices
                                .map { it.copy(userNote = notes[it.rawAddress] ?: it.userNote) }
                                .sortedByDescending { it.rssi },
                        )
                    }
                    is BleScannerRepository.ScanEvent.Failed -> _state.value = _state.value.copy(
                        scanning = false,
                        status = "Android could not start the scan. Check Bluetooth and app access, wait a moment, then try again.",
                    )
                    // The message counts the devices kept from the last Update, which is zero if
                    // none arrived.
                    BleScannerRepository.ScanEvent.Finished -> _state.value = _state.value.copy(
                        scanning = false,
                        status = if (_state.value.devices.isEmpty()) "No devices advertised during this scan. Devices may be asleep or not broadcasting." else "Scan finished. ${_state.value.devices.size} devices advertised. A signal cannot tell us who owns a device or exactly how far away it is.",
                    )
                }
            }
        }
    }

    fun stopScan() {
        // After Finished or Failed this returns early, so their status messages stay in place.
        if (!_state.value.scanning) return
        scanJob?.cancel()
        scanJob = null
        _state.value = _state.value.copy(
            scanning = false,
            status = "Scan stopped. ${_state.value.devices.size} devices seen; results are from this scan.",
        )
    }

    /**
     * Every device whose rawAddress matches is changed, and no match leaves the list as it is.
     */
    fun setNote(address: String, note: String) {
        _state.value = _state.value.copy(
            devices = _state.value.devices.map { if (it.rawAddress == address) it.copy(userNote = note) else it },
        )
    }

    /** Empties the list; a running scan is not touched. */
    fun clearDevices() {
        // During a scan, the next Update fills the list again from the scanner's results without
        // the cleared notes.
        _state.value = _state.value.copy(devices = emptyList())
    }

    fun saveToReport() {
        // Saves whatever list is current, even in the middle of a scan.
        reports.saveBle(_state.value.devices)
        _state.value = _state.value.copy(status = "Saved for this session. Open More → Saved results to export a copy.")
    }

    override fun onCleared() {
        scanJob?.cancel()
        super.onCleared()
    }
}
