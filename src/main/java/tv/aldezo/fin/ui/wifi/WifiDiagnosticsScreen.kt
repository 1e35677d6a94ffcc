/*
 * Renders a Wi-Fi diagnostics screen from the state flow of a WifiViewModel, refreshing it on each
 * resume and again after any permission dialog returns. When the scan outcome reports
 * PermissionRequired, it launches the scan-permission request once, and a saveable flag keeps that
 * from repeating. The lazy list shows, in order, a privacy disclaimer, an optional message, the
 * current connection, nearby-network status with channel congestion, one card per scanned network
 * and a fixed router checklist.
 */
package tv.aldezo.fin.ui.wifi

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import tv.aldezo.fin.ui.components.AppShell
import tv.aldezo.fin.ui.components.DataPreviewCard
import tv.aldezo.fin.wifi.WifiDiagnosticsRepository.ScanOutcome
import tv.aldezo.fin.wifi.WifiNetworkSummary

/** Reloads on every resume through LifecycleResumeEffect rather than during composition. */
@Composable
fun WifiDiagnosticsScreen(vm: WifiViewModel, onBack: () -> Unit) {
    // The State object is kept as well as its delegated value because the two child items receive
    // the State itself rather than a snapshot.
    val uiState = vm.state.collectAsState()
    val state by uiState
    val context = LocalContext.current

    LifecycleResumeEffect(Unit) {
        vm.refresh()
        // LifecycleResumeEffect requires this block to end its scope, and nothing needs undoing on
        // pause.
        onPauseOrDispose { }
    }

    // The callback ignores the grant map, so a refresh runs whether the permissions were granted
    // or denied, and the view model decides the new outcome.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { vm.refresh() }

    // Saved across recreation so that, after a denial leaves the outcome at PermissionRequired,
    // the dialog is not launched again on every recomposition or rotation.
    val autoRequested = rememberSaveable { mutableStateOf(false) }
    val scanOutcome = state.scan
    // The effect restarts each time the scan outcome changes, but the flag limits it to one
    // automatic launch.
    LaunchedEffect(scanOutcome) {
        if (!autoRequested.value &&
            state.scan is ScanOutcome.PermissionRequired
        ) {
            autoRequested.value = true
            permissionLauncher.launch(vm.requiredScanPermissions())
        }
    }

    AppShell(title = "Wi-Fi Diagnostics", onBack = onBack) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                DisclaimerCard(
                    text = Permission.WIFI.rationale +
                        " Don't share screenshots showing your precise BSSID — it identifies your network.",
                )
            }
            // A blank message adds no item at all rather than an empty text line.
            if (state.message.isNotEmpty()) {
                item { Text(state.message, style = MaterialTheme.typography.bodyMedium) }
            }

            item {
                Text("Current connection", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // The connection with its signal, details and share, or what to do without one.
                CurrentNetworkItem(context, vm, uiState)
            }

            item {
                // Each ScanOutcome with its own text and action.
                NearbyNetworksItem(vm, permissionLauncher, uiState)
                val outcome = state.scan
                // Shown only for an Available outcome with at least one congestion entry; an entry
                // for channel 6 with count 3 reads "… ch 6: 3 network(s)", prefixed by its band.
                if (outcome is ScanOutcome.Available && outcome.congestion.isNotEmpty()) {
                    DataPreviewCard(
                        title = "Channel congestion",
                        lines = outcome.congestion.map { "${it.band} ch ${it.channel}: ${it.count} network(s)" },
                    )
                }
            }

            // Each network as its own lazy item.
            val networks = (state.scan as? ScanOutcome.Available)?.networks.orEmpty()
            // The safe cast plus orEmpty gives an empty list for every non-Available outcome, so
            // no network cards are emitted then.
            items(networks.size) { index -> NetworkCard(networks[index]) }

            item {
                Text("Router security checklist (manual)", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
                // Each fixed checklist string is prefixed with a bullet and rendered as its own
                // line within this single item.
                ROUTER_CHECKLIST.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
            }
        }
    }
}

/**
 * The SSID is always shown, while each optional field adds its line only when non-null; the BSSID
 * shown is the redacted form.
 */
@Composable
internal fun CurrentConnectionCard(n: WifiNetworkSummary) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.Top) {
            Text(n.displaySsid, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            n.redactedBssid?.let { Text("BSSID: $it", style = MaterialTheme.typography.bodySmall) }
            n.rssiDbm?.let { Text("Signal: $it dBm", style = MaterialTheme.typography.bodySmall) }
            n.channel?.let { Text("Channel: $it (${n.band})", style = MaterialTheme.typography.bodySmall) }
            n.linkSpeedMbps?.let { Text("Link speed: $it Mbps", style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/**
 * Missing signal, band or channel values print as "?", so a null RSSI reads "? dBm"; weak security
 * adds a warning sign and switches the line to the error color.
 */
@Composable
private fun NetworkCard(n: WifiNetworkSummary) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.Top) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(n.displaySsid, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                Text("${n.rssiDbm ?: "?"} dBm", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
            }
            Text(
                text = "${n.security.label}${if (n.security.weak) " ⚠" else ""} • ${n.band ?: "?"} ch ${n.channel ?: "?"}",
                style = MaterialTheme.typography.bodySmall,
                color = if (n.security.weak) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Static advice shown as the final bullet list; nothing here is checked against the device or
 * router.
 */
private val ROUTER_CHECKLIST = listOf(
    "Use WPA2 or (better) WPA3; never WEP or open.",
    "Change the default admin password on the router.",
    "Keep router firmware up to date.",
    "Disable WPS (PIN-based pairing).",
    "Use a strong, unique Wi-Fi passphrase.",
    "Put untrusted IoT devices on a guest/VLAN network.",
    "Disable remote admin from the internet unless you need it.",
)
