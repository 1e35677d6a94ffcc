/*
 * Shows the learning-only HCE card screen and runs NFC reader mode from the view model's state.
 * The composable collects vm.state and keys a DisposableEffect on the bridge and the armed flag.
 * That effect starts reader mode with a callback into vm.onTagDispatched and stops it on dispose.
 * The buttons call setReaderArmed, rotate and reset on the view model. The next emitted state
 * recomposes the screen, and a flip of the armed flag tears down the old effect and runs a new
 * one, so reader mode stops or starts. Status text and transcript steps from the state fill the
 * bottom of the screen.
 */
package tv.aldezo.fin.ui.hce

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tv.aldezo.fin.core.capabilities.CapabilityStatus
import tv.aldezo.fin.ui.LocalNfcReaderBridge
import tv.aldezo.fin.ui.components.AppShell
import tv.aldezo.fin.ui.components.CapabilityBadge
import tv.aldezo.fin.ui.components.HardwareUnavailableCard
import tv.aldezo.fin.ui.components.SafetyNotice

/**
 * HCE demo card plus Fin reader.
 *
 * The upper part shows this device as an emulated Fin card. The reader
 * part arms NFC reader mode while `readerArmed` is set and the bridge is
 * available and enabled, and routes every dispatched tag through
 * `vm.onTagDispatched`.
 */
@Composable
fun HceScreen(vm: HceViewModel, onBack: () -> Unit) {
    val bridge = LocalNfcReaderBridge.current
    // Each new value emitted by the state flow triggers a recomposition that reads the fresh
    // snapshot.
    val state by vm.state.collectAsState()

    // This flag is pulled out to serve as an effect key. Later emissions that only change status
    // or transcript then leave reader mode running instead of restarting it.
    val readerArmed = state.readerArmed

    // Re-run whenever the bridge or the armed flag changes, so mode
    // flips start and stop reader mode cleanly.
    DisposableEffect(bridge, readerArmed) {
        // Availability and the enabled flag are read only when the effect runs. The effect reruns
        // only when the bridge instance or the armed flag changes, not when these two values
        // change alone.
        if (state.readerArmed && bridge.available && bridge.enabled) {
            bridge.start { tag -> vm.onTagDispatched(tag) }
        }
        onDispose {
            // Runs on every key change and when the screen leaves composition, whether or not
            // start was called in this run. An armed-to-disarmed flip therefore stops reader mode
            // before the new effect pass.
            bridge.stop()
        }
    }

    AppShell(
        title = "HCE Demo Card",
        onBack = onBack,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Host Card Emulation",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.padding(start = 8.dp))
                // The boolean maps to exactly two badge states: Available when HCE is supported,
                // otherwise Unsupported.
                CapabilityBadge(
                    if (state.hceSupported) CapabilityStatus.Available
                    else CapabilityStatus.Unsupported,
                )
            }

            // This card is only added on top of the screen. The reader section below still
            // renders, so an unsupported device can still read another phone.
            if (!state.hceSupported) {
                HardwareUnavailableCard(
                    title = "HCE not supported",
                    explanation = "This device can't emulate a card. You can still read a Fin card from another phone below.",
                )
            }

            SafetyNotice(
                text = "This is a learning-only card. Its credential is labelled \"for learning\", uses a private toy AID, and is not compatible with any real lock, transit, hotel, or payment system.",
            )

            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The view model functions are passed directly as click handlers. Any
                        // change they make reaches the screen only through the collected state.
                        OutlinedButton(onClick = vm::rotate) {
                            Text("Rotate secret")
                        }
                        OutlinedButton(onClick = vm::reset) {
                            Text("Reset")
                        }
                    }
                }
            }

            Text(
                text = "How it works",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "When another phone running Fin's reader taps this one, it selects Fin's AID, asks for a fresh random nonce, and the card returns HMAC(secret, nonce‖challenge). Because the nonce changes every time, replaying or guessing the answer doesn't work.",
                style = MaterialTheme.typography.bodySmall,
            )

            // --- Reader section ---
            Spacer(Modifier.padding(top = 8.dp))
            Text(
                text = "Fin Reader (read a Fin card on another phone)",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            if (!readerArmed) {
                // Disabling Start when the bridge is unavailable or NFC is off keeps the flag from
                // being armed in a state where the effect would skip start.
                val enabled = bridge.available && bridge.enabled
                Button(
                    onClick = { vm.setReaderArmed(true) },
                    enabled = enabled,
                    modifier = Modifier.fillMaxWidth(),
                    content = { Text("Start reading") },
                )
            } else {
                // Stop stays enabled regardless of the bridge, so the armed flag can always be
                // cleared and the effect disposed.
                OutlinedButton(
                    onClick = { vm.setReaderArmed(false) },
                    modifier = Modifier.fillMaxWidth(),
                    content = { Text("Stop reading") },
                )
            }

            // An empty status draws no Text at all, so no blank gap appears above the transcript.
            if (state.status.isNotEmpty()) {
                Text(
                    text = state.status,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            // Steps render in list order, one card each, using their toString form. An empty
            // transcript adds nothing below the status.
            state.transcript.forEach { step ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(
                            text = step.toString(),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}
