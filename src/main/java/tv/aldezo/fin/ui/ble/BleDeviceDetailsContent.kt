/*
 * Shows one scanned device's signal strength, redacted ID and any advertised service UUIDs, then a
 * note field whose edits go to the view model under the device's raw address.
 */
package tv.aldezo.fin.ui.ble

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import tv.aldezo.fin.ble.BleScanResultModel

@Composable
internal fun BleDeviceDetailsContent(
    device: BleScanResultModel,
    vm: BleViewModel
) {
    Text("Signal: " + device.rssi + " dBm; this is not a distance reading.")
    Text("ID: " + device.redactedAddress)
    if (!device.serviceUuids.isEmpty()) {
        Text("Advertised services: " + device.serviceUuids.joinToString())
    }

    // Remembered per vm and device, so recompositions reuse one handler until either of them
    // changes.
    val onValueChange = remember(vm, device) { BleNoteChangeHandler(vm, device) }
    OutlinedTextField(
        value = device.userNote,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Note") }
    )
}
