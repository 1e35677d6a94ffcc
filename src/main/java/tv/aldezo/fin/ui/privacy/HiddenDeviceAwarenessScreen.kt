/*
 * Streams magnetometer readings from the view model into a rolling history and draws them as a
 * line chart. Beside the chart it shows fixed guidance lists, buttons that hand route names to the
 * caller, and a checklist whose state lives in the view model. The view model supplies the
 * readings flow, the checklist state flow, the text lists, and the toggle and save actions. The
 * screen itself keeps only the chart history and the latest value, which survive recomposition.
 * Readings are collected only while the view model reports a magnetometer.
 */
package tv.aldezo.fin.ui.privacy

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tv.aldezo.fin.ui.components.AppShell
import tv.aldezo.fin.ui.components.DataPreviewCard
import tv.aldezo.fin.ui.components.SafetyNotice
import tv.aldezo.fin.ui.theme.FinCyan

@Composable
fun HiddenDeviceAwarenessScreen(vm: HiddenDeviceViewModel, onBack: () -> Unit, onNavigate: (String) -> Unit) {
    val checklist by vm.checklist.collectAsState()
    val history = remember { mutableStateListOf<Float>() }
    val currentUt = remember { mutableFloatStateOf(0f) }
    // Keyed on the availability flag, so collection restarts if the flag changes and is cancelled
    // when the screen leaves composition.
    LaunchedEffect(vm.magnetometerAvailable) {
        if (vm.magnetometerAvailable) vm.readings().collect { r ->
            currentUt.floatValue = r.microTesla
            // Caps the history at 60 samples by dropping the oldest first; adding a 61st sample
            // removes index 0, leaving 60.
            history.add(r.microTesla); if (history.size > 60) history.removeAt(0)
        }
    }
    AppShell("Hidden Device Awareness", onBack) { p ->
        Column(Modifier.fillMaxSize().padding(p).padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            SafetyNotice(
                "This is awareness tooling, not a guaranteed detector. Weak signals are not " +
                    "proof of hidden devices, phone cameras may filter infrared, and BLE/Wi-Fi can " +
                    "come from neighboring rooms. Stay grounded.",
            )
            Text("Magnetometer", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            if (vm.magnetometerAvailable) {
                // Shows one decimal place, so 47.26 appears as "47.3 µT"; the number is formatted
                // with the default locale.
                Text("%.1f µT".format(currentUt.floatValue), color = FinCyan, style = MaterialTheme.typography.headlineSmall)
                Card(Modifier.fillMaxWidth()) {
                    Canvas(Modifier.fillMaxWidth().height(120.dp).padding(12.dp)) {
                        // A segment needs two points, and this also keeps history.size - 1 from
                        // being zero in the stepX division.
                        if (history.size < 2) return@Canvas
                        // Scales the chart to the largest sample, but never below 1, so all-zero
                        // or tiny readings don't divide by zero; with a maximum of 48, a reading
                        // of 24 sits at half height.
                        val max = (history.maxOrNull() ?: 1f).coerceAtLeast(1f)
                        // Spreads the samples evenly across the width: 60 samples give 59 gaps of
                        // width / 59 each.
                        val stepX = size.width / (history.size - 1)
                        for (i in 0 until history.size - 1) {
                            // Canvas y grows downward, so the value is subtracted from the height;
                            // a sample equal to max lands at y = 0, the top.
                            val y = size.height - (history[i] / max) * size.height
                            val y2 = size.height - (history[i + 1] / max) * size.height
                            drawLine(FinCyan, Offset(i * stepX, y), Offset((i + 1) * stepX, y2), strokeWidth = 3f)
                        }
                    }
                }
                Text(
                    "Earth's field is ~25–65 µT. Metal, magnets, and speakers cause large swings.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
                )
            } else {
                Text("No magnetometer on this device.", style = MaterialTheme.typography.bodySmall)
            }

            Text("Camera lens-reflection sweep", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            DataPreviewCard("Steps", vm.reflectionSteps)
            DataPreviewCard("Remember", vm.caveats)

            Text("Cross-checks", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only the route strings "ble" and "wifi" are passed out; the caller's onNavigate
                // decides where they lead.
                OutlinedButton(onClick = { onNavigate("ble") }) { Text("BLE radar") }
                OutlinedButton(onClick = { onNavigate("wifi") }) { Text("Wi-Fi environment") }
            }

            Text("Manual room checklist", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // Each checklist entry is destructured into its label and checked flag, and its index
            // identifies the row passed to vm.toggle.
            checklist.forEachIndexed { i, (label, checked) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = checked, onCheckedChange = { vm.toggle(i) })
                    Text(label, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(start = 4.dp))
                }
            }
            // Passes the view model's saveToReport as a function reference, so the button adds no
            // logic of its own.
            TextButton(onClick = vm::saveToReport) { Text("Save observations to Forensics Report") }
            // Leaves extra room below the last button at the end of the scrolling column.
            Spacer(Modifier.padding(bottom = 16.dp))
        }
    }
}
