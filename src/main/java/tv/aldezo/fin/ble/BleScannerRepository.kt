/*
 * Runs a time-limited Bluetooth LE scan and exposes it as a Flow of scan events. Each collection
 * starts a low-latency scan and merges results by device address. After every single or batch
 * result, it emits the whole device list. A timer ends the scan with Finished, and any failure
 * emits Failed and closes the flow. However the flow closes, the timer is cancelled and the scan
 * is stopped.
 */
package tv.aldezo.fin.ble

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

class BleScannerRepository(private val context: Context) {
    private val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager

    fun scan(durationMs: Long = DEFAULT_DURATION_MS): Flow<ScanEvent> = callbackFlow {
        val scanner = try {
            manager?.adapter?.bluetoothLeScanner
        } catch (e: SecurityException) {
            null
        }
        // A missing service, adapter or LE scanner, or a SecurityException, reports
        // ERROR_NO_SCANNER and returns before any callback or timer exists.
        if (scanner == null) {
            trySend(ScanEvent.Failed(ERROR_NO_SCANNER))
            close()
            return@callbackFlow
        }

        // The linked map keeps devices in first-seen order, and each Update gets a fresh list
        // built from its values.
        val found = linkedMapOf<String, BleScanResultModel>()
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Keeps the note already stored for this address while refreshing the rest; a
                // re-sighted device keeps its first-seen position in the map and counts one more.
                found[result.device.address] = result.toModel(found[result.device.address])
                trySend(ScanEvent.Update(found.values.toList()))
            }

            override fun onBatchScanResults(results: MutableList<ScanResult>) {
                results.forEach { result ->
                    found[result.device.address] = result.toModel(found[result.device.address])
                }
                trySend(ScanEvent.Update(found.values.toList()))
            }

            override fun onScanFailed(errorCode: Int) {
                trySend(ScanEvent.Failed(errorCode))
                close()
            }
        }

        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        try {
            scanner.startScan(null, settings, callback)
        } catch (e: SecurityException) {
            trySend(ScanEvent.Failed(ERROR_NO_SCANNER))
            close()
        } catch (e: IllegalStateException) {
            trySend(ScanEvent.Failed(ERROR_NO_SCANNER))
            close()
        }

        val job = launch {
            // The duration is clamped to 5–30 s: 1_000 becomes 5_000, 60_000 becomes 30_000, and
            // the default 20_000 passes unchanged.
            delay(durationMs.coerceIn(MIN_DURATION_MS, MAX_DURATION_MS))
            trySend(ScanEvent.Finished)
            close()
        }

        // This runs whether the close comes from the timer, a failure or the collector;
        // runCatching keeps a stopScan exception from escaping.
        awaitClose {
            job.cancel()
            runCatching { scanner.stopScan(callback) }
        }
    }

    /**
     * For a device's third sighting, seenCount becomes 3 and its note is kept, while name, RSSI,
     * UUIDs and connectability come from the new result.
     */
    private fun ScanResult.toModel(previous: BleScanResultModel?): BleScanResultModel =
        BleScanResultModel(
            rawAddress = device.address,
            name = scanRecord?.deviceName,
            rssi = rssi,
            serviceUuids = scanRecord?.serviceUuids?.map { it.uuid.toString() }.orEmpty(),
            isConnectable = isConnectable,
            userNote = previous?.userNote.orEmpty(),
            seenCount = (previous?.seenCount ?: 0) + 1,
        )

    /**
     * Update carries the full accumulated list, not a delta, and Failed carries a platform error
     * code or ERROR_NO_SCANNER.
     */
    sealed interface ScanEvent {
        data class Update(val devices: List<BleScanResultModel>) : ScanEvent
        data object Finished : ScanEvent
        data class Failed(val code: Int) : ScanEvent
    }

    companion object {
        const val DEFAULT_DURATION_MS = 20_000L
        const val MIN_DURATION_MS = 5_000L
        const val MAX_DURATION_MS = 30_000L
        const val ERROR_NO_SCANNER = -1
    }
}
