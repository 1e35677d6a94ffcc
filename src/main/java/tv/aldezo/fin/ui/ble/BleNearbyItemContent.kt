/*
 * Renders the scan controls for a lazy-list item from the view model's UI state. The first
 * matching condition decides which single message and action appear, checked in this order:
 * unsupported, missing permission, Bluetooth off, Location off, scanning, then idle. Clear and
 * Share appear below that block whenever devices exist and no scan is running.
 */
package tv.aldezo.fin.ui.ble

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import tv.aldezo.fin.core.util.ShareUtil
import tv.aldezo.fin.ui.components.SettingsAction

@Composable
internal fun LazyItemScope.BleNearbyItemContent(
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    vm: BleViewModel,
    context: Context,
    state: State<BleViewModel.UiState>
) {
    // Order matters: for example, with Bluetooth off and permission missing, only the permission
    // prompt shows.
    if (!state.value.supported) {
        Text("Bluetooth scanning is unavailable on this phone.")
    }
    else if (state.value.needsPermission) {
        Text("Android needs Nearby devices access for this scan. On older Android versions, it asks for location instead.")
        Button(onClick = { launcher.launch(vm.requiredPermissions()) }) {
            Text("Allow access")
        }
        // Unlike the two settings actions below, this one is given only a label and no settings
        // action string.
        SettingsAction("App permission settings")
    }
    else if (state.value.bluetoothOff) {
        Text("Bluetooth is off. No scan was made.")
        SettingsAction("Turn on Bluetooth", "android.settings.BLUETOOTH_SETTINGS")
    }
    else if (state.value.locationOff) {
        Text("This Android version also needs Location switched on for Bluetooth scans.")
        SettingsAction("Open Location settings", "android.settings.LOCATION_SOURCE_SETTINGS")
    }
    else if (state.value.scanning) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        OutlinedButton(onClick = vm::stopScan) {
            Text("Stop scan")
        }
    }
    else {
        Button(onClick = vm::startScan) {
            // The label changes to "Scan again" once any device is listed.
            Text(if (state.value.devices.isEmpty()) "Start scan" else "Scan again")
        }
    }

    // Both buttons are hidden while scanning, and neither appears when the list is empty.
    if (!state.value.devices.isEmpty() && !state.value.scanning) {
        TextButton(onClick = vm::clearDevices) {
            Text("Clear")
        }
        OutlinedButton(
            onClick = {
                // One line per device, built from the state at the time of the click
                ShareUtil.shareText(
                    context,
                    "Fin Bluetooth scan\n" + state.value.devices.joinToString("\n") {
                        // Each line reads "name: signal label; redacted address", so the shared
                        // text carries only the redacted address.
                        it.displayName + ": " + it.signal.label + "; " + it.redactedAddress
                    } + "\nSignals do not verify identity or distance.",
                    "Share nearby devices"
                )
            }
        ) {
            Text("Share")
        }
    }
}
