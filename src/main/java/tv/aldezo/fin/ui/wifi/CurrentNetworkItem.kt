/*
 * Renders a lazy-list item for the current Wi-Fi connection from the view model's UiState. When a
 * connection summary is present, it shows a finding built from the SSID and signal strength, a
 * details card and a share button. Otherwise it shows a fallback finding with a shortcut to Wi-Fi
 * settings. Both branches end with a button that starts the view model's nearby-network check.
 * shareSummary formats the same summary as plain text and passes it to ShareUtil.
 */
package tv.aldezo.fin.ui.wifi

import android.content.Context
import android.provider.Settings
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.aldezo.fin.core.util.ShareUtil
import tv.aldezo.fin.ui.components.Details
import tv.aldezo.fin.ui.components.Finding
import tv.aldezo.fin.ui.components.SettingsAction
import tv.aldezo.fin.wifi.SignalExplanation
import tv.aldezo.fin.wifi.WifiNetworkSummary

@Composable
internal fun LazyItemScope.CurrentNetworkItem(
    context: Context,
    vm: WifiViewModel,
    state: State<WifiViewModel.UiState>,
) {
    Spacer(Modifier.height(4.dp))
    // Reading state.value here subscribes this item to recomposition, and whether current is null
    // picks which branch renders.
    val current = state.value.current
    if (current != null) {
        Finding(
            title = "Connected to Wi-Fi",
            meaning = "${current.displaySsid}\n${SignalExplanation.label(current.rssiDbm)}",
            next = SignalExplanation.next(current.rssiDbm),
        )
        Details { CurrentConnectionCard(current) }
        OutlinedButton(onClick = { shareSummary(context, current) }) {
            Icon(Icons.Filled.Share, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text("Share Wi-Fi result")
        }
    } else {
        // A non-blank message from the UiState takes priority; an empty or whitespace-only message
        // falls back to the default title.
        Finding(
            title = state.value.message.ifBlank { "No active Wi-Fi connection" },
            meaning = "Fin checks the phone's active connection. Mobile data or a VPN may be active instead.",
            next = "Connect to your Wi-Fi network, then return here.",
        )
        SettingsAction(label = "Open Wi-Fi settings", action = Settings.ACTION_WIFI_SETTINGS)
    }
    // This sits outside the if/else, so a nearby check can be started with or without an active
    // connection.
    TextButton(onClick = vm::checkNearby) {
        Icon(Icons.Filled.Refresh, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Look at nearby networks")
    }
}

/**
 * Builds five lines of plain text from the same fields the finding shows, then hands them to the
 * system share flow through ShareUtil.
 */
private fun shareSummary(context: Context, summary: WifiNetworkSummary) {
    ShareUtil.shareText(
        context = context,
        title = "Share Wi-Fi result",
        text = buildString {
            appendLine("Fin Wi-Fi check")
            appendLine(summary.displaySsid)
            appendLine(SignalExplanation.label(summary.rssiDbm))
            appendLine(SignalExplanation.next(summary.rssiDbm))
            // append, not appendLine, so the text has no trailing newline; a null redactedBssid is
            // shared as "hidden".
            append("Router: ${summary.redactedBssid ?: "hidden"}")
        },
    )
}
