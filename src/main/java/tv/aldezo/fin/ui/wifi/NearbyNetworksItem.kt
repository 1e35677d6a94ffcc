/*
 * Renders the nearby-networks section and chooses its body from the ScanOutcome held in UiState.
 * Each outcome without results explains why no scan data is shown and offers the matching remedy:
 * start the check, request permissions through the launcher, or open Location or Wi-Fi settings.
 * An Available outcome reports the age and staleness of the system scan rather than listing
 * networks. The start, retry and re-check buttons all call vm.checkNearby, while the permission
 * button goes through the launcher instead.
 */
package tv.aldezo.fin.ui.wifi

import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.aldezo.fin.ui.components.SettingsAction
import tv.aldezo.fin.wifi.WifiDiagnosticsRepository.ScanOutcome

@Composable
internal fun LazyItemScope.NearbyNetworksItem(
    vm: WifiViewModel,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    state: State<WifiViewModel.UiState>,
) {
    HorizontalDivider()
    Text("Nearby networks", modifier = Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleLarge)
    Text(
        "An optional look at Android's last network scan. Android requires precise location access and Location switched on to reveal it. Fin does not read GPS coordinates or send results anywhere.",
        modifier = Modifier.padding(top = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Binding scan lets the Available branch smart-cast and read networks, newestAgeSeconds and
    // stale.
    when (val scan = state.value.scan) {
        ScanOutcome.NotRequested -> Button(
            onClick = vm::checkNearby,
            modifier = Modifier.padding(top = 12.dp),
        ) { Text("Check for nearby networks") }
        ScanOutcome.PermissionRequired -> {
            Text(
                "Precise location access is needed for this check. If you chose approximate access, choose precise to continue.",
                modifier = Modifier.padding(top = 12.dp),
            )
            // The permission array comes from the view model, so this UI never decides which
            // permissions a scan needs.
            Button(onClick = { launcher.launch(vm.requiredScanPermissions()) }) {
                Text("Grant precise location")
            }
            // No action is passed, so SettingsAction falls back to its default action for this
            // button.
            SettingsAction(label = "App permission settings")
        }
        ScanOutcome.LocationDisabled -> {
            Text("Location is switched off. Android cannot share nearby networks while it is off.")
            SettingsAction(label = "Open Location settings", action = Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        }
        ScanOutcome.WifiDisabled -> {
            Text("Wi-Fi is off; no nearby check was made.")
            SettingsAction(label = "Open Wi-Fi settings", action = Settings.ACTION_WIFI_SETTINGS)
        }
        // Unlike Unavailable below, this outcome offers no retry button.
        ScanOutcome.Unsupported -> Text("This phone cannot provide Wi-Fi scan results.")
        ScanOutcome.Unavailable -> {
            Text("Android could not provide results just now.")
            Button(onClick = vm::checkNearby) { Text("Try again") }
        }
        is ScanOutcome.Available -> {
            // An empty cache shows no scan age, because there is no result for that age to
            // describe.
            if (scan.networks.isEmpty()) {
                Text("Android's scan cache is empty. This does not mean there are no networks nearby.")
            } else {
                // A null age becomes "age unknown"; a newestAgeSeconds of 42 renders "Last system
                // scan: 42 seconds ago."
                val age = scan.newestAgeSeconds?.let { "$it seconds ago" } ?: "age unknown"
                // When stale is true, a warning sentence is appended after the age on the same
                // line.
                Text("Last system scan: $age.${if (scan.stale) " These results may be out of date." else ""}")
            }
            // Shown whether or not the cache was empty, so the user can always request a fresh
            // look.
            TextButton(onClick = vm::checkNearby) { Text("Check again") }
        }
    }
}
