/*
 * Shows a screen listing Bluetooth advertisers that a BleViewModel reports, reading all data from
 * its state flow. Each time the screen resumes, the permission gates are re-checked, and on pause
 * or disposal the scan stops. A multi-permission request launcher is handed to the controls; its
 * result refreshes the gates and then starts a scan. The list shows a fixed explainer with the
 * current status, then controls and a save action, then one row per device.
 */
package tv.aldezo.fin.ui.ble

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import tv.aldezo.fin.ui.components.AppShell
import tv.aldezo.fin.ui.components.Finding

@Composable
fun BleNearbyScreen(vm: BleViewModel, onBack: () -> Unit) {
    // The State object is kept as well as its delegated value, so the controls composable can read
    // the current state itself.
    val uiState = vm.state.collectAsState()
    val state by uiState
    val context = LocalContext.current
    // With Unit as the key, the effect is not restarted by recomposition, only by resume and pause
    // events.
    LifecycleResumeEffect(Unit) {
        vm.refreshGates()
        onPauseOrDispose { vm.stopScan() }
    }
    // Re-checks the permission gates once the user has answered, then starts scanning.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        vm.refreshGates()
        // This runs after every permission answer, granted or denied, and always after the gates
        // are refreshed.
        vm.startScan()
    }
    AppShell(title = "See nearby devices", onBack = onBack) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            item {
                Finding(
                    title = "What's broadcasting?",
                    meaning = "Find devices sending Bluetooth advertisements. Many phones and devices stay silent until they are in a discoverable mode.",
                    next = "A device name is self-reported. Fin cannot verify its identity or exact distance.",
                )
                Text(state.status, Modifier.padding(top = 16.dp), color = MaterialTheme.colorScheme.primary)
            }
            item {
                // Gates, Start/Stop, Clear and Share.
                BleNearbyItemContent(permissionLauncher, vm, context, uiState)
                Row {
                    Button(onClick = vm::saveToReport) { Text("Save to report") }
                }
            }
            // Lazy list keys must be unique, so two devices with the same rawAddress in one list
            // would make Compose throw.
            items(state.devices, key = { it.rawAddress }) { device ->
                ListItem(headlineContent = { Text(device.displayName, style = MaterialTheme.typography.titleMedium) }, supportingContent = {
                    Text("Last seen ${device.signal.label} signal · received ${device.seenCount} times")
                })
                // Each device's details render directly below its summary row, inside the same
                // list item.
                BleDeviceDetailsContent(device, vm)
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}
