/*
 * Ties the NFC reader bridge to this screen's lifecycle and to the view model's state, then
 * renders a prompt or the read result. Tag data flows from the bridge callback into the view
 * model, whose state is collected here and drives the UI. Reading restarts after Read another tag
 * because the resume effect is keyed on whether a summary exists.
 */
package tv.aldezo.fin.ui.nfc

import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import tv.aldezo.fin.core.util.ShareUtil
import tv.aldezo.fin.ui.LocalNfcReaderBridge
import tv.aldezo.fin.ui.components.AppShell
import tv.aldezo.fin.ui.components.Details
import tv.aldezo.fin.ui.components.Finding
import tv.aldezo.fin.ui.components.SettingsAction

/**
 * Screen for reading an NFC tag.
 *
 * The reader is started on RESUME and stopped on PAUSE ([LifecycleResumeEffect]), so a tag is
 * delivered only while this screen is in the foreground. Each tag is handed to
 * [NfcViewModel.onTagDispatched]. Only the redacted summary is offered for sharing.
 */
@Composable
fun NfcLabScreen(
    vm: NfcViewModel,
    onBack: () -> Unit,
    onWrite: () -> Unit,
) {
    val bridge = LocalNfcReaderBridge.current
    val state by vm.state.collectAsState()
    val context = LocalContext.current

    // Seeded from the bridge but refreshed on every resume, so returning from NFC settings shows
    // the new on or off state without recreating the screen.
    var enabled by remember { mutableStateOf(bridge.enabled) }

    // Keying on summary being null restarts the effect when a tag arrives: the old effect stops
    // the reader, and the new one skips start because a summary now exists. After clear, the key
    // flips back and reading resumes.
    LifecycleResumeEffect(bridge, state.summary == null) {
        enabled = bridge.enabled
        // The reader starts only if all three hold. When any fails, scanning is never reported as
        // true for this resume.
        if (bridge.available && enabled && state.summary == null) {
            bridge.start { tag -> vm.onTagDispatched(tag) }
            vm.onScanningChanged(true)
        }
        // Runs on pause, on key change and on leaving composition, and always stops the reader and
        // clears scanning, even if start was skipped.
        onPauseOrDispose {
            bridge.stop()
            vm.onScanningChanged(false)
        }
    }

    AppShell(title = "Read an NFC tag", onBack = onBack) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp).verticalScroll(
                rememberScrollState(),
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Order matters: an unavailable radio wins over NFC being off. When a summary exists,
            // no branch matches, so only the result block below is shown.
            when {
                !bridge.available -> Finding(
                    "NFC is unavailable",
                    "This phone has no NFC radio.",
                    "Go back and use the camera to scan a printed code instead.",
                )
                !enabled -> {
                    Finding(
                        "NFC is off",
                        "The phone cannot read a tag while NFC is off.",
                        "Turn it on, then return and hold a tag against the back of the phone.",
                    )
                    SettingsAction("Open NFC settings", Settings.ACTION_NFC_SETTINGS)
                }
                state.summary == null -> Finding(
                    "Hold the tag to your phone",
                    "Touch the NFC tag to the back of the phone and hold it there for a moment.",
                    state.status,
                )
            }

            state.summary?.let { summary ->
                NfcReadResultCard(
                    summary = summary,
                    revealRaw = state.revealRaw,
                    onToggleReveal = vm::toggleReveal,
                )
                Button(onClick = vm::clear) { Text("Read another tag") }
                // Disabled once the view model marks the result saved, so one result cannot be
                // saved twice from this screen.
                TextButton(
                    onClick = { vm.saveToReport() },
                    enabled = !state.saved,
                ) {
                    Text(if (state.saved) "Saved for this session" else "Save for this session")
                }
                // Shares the redacted text built from the summary captured by this let block,
                // never the raw content.
                OutlinedButton(
                    onClick = {
                        // Share only the redacted summary.
                        ShareUtil.shareText(
                            context,
                            summary.toRedactedSummary(),
                            "Share tag result",
                        )
                    },
                ) { Text("Share the summary") }
            }

            Details {
                Text(
                    "Only readable tag content is shown. A tag ID does not prove ownership " +
                        "or authenticity.",
                )
                // Uses the same availability and enabled checks as reading but ignores the
                // summary, so writing stays possible after a read.
                OutlinedButton(
                    onClick = onWrite,
                    enabled = bridge.available && enabled,
                ) { Text("Write a note instead") }
            }
        }
    }
}
