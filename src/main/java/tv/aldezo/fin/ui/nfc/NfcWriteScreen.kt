/*
 * Renders the screen for writing an NDEF payload to an NFC tag: the user picks a payload type,
 * fills up to three fields whose labels depend on that type, may opt into locking the tag, then
 * arms the write. All input lives in the view model's state flow; the screen reads it and sends
 * each edit back through the view model's setters. While armed and NFC is usable, a disposable
 * effect starts the reader bridge and passes each dispatched tag to the view model, whose result
 * text is shown at the bottom.
 */
package tv.aldezo.fin.ui.nfc

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.aldezo.fin.ui.LocalNfcReaderBridge
import tv.aldezo.fin.ui.components.AppShell
import tv.aldezo.fin.ui.components.SafetyNotice
import tv.aldezo.fin.ui.nfc.NfcWriteViewModel.PayloadType
import tv.aldezo.fin.ui.theme.StatusBad
import tv.aldezo.fin.ui.theme.StatusGood

/**
 * NFC write screen: assisted NDEF write with typed
 * payload building for vCard/Wi-Fi/URL/deep-link/text/JSON.
 *
 * Wi-Fi passwords are never encoded.
 * Permanent tag lock requires explicit opt-in.
 */
@Composable
fun NfcWriteScreen(
    vm: NfcWriteViewModel,
    onBack: () -> Unit,
) {
    val bridge = LocalNfcReaderBridge.current
    val state by vm.state.collectAsState()

    // Keyed on the bridge and the armed flag, so arming or disarming tears the effect down and
    // runs it again; onDispose calls stop on every teardown, including leaving the screen, even
    // when start was never called.
    DisposableEffect(bridge, state.armed) {
        // Listening begins only when all three hold; if NFC is off or absent, arming changes the
        // text but no tag is ever dispatched.
        if (state.armed && bridge.available && bridge.enabled) {
            bridge.start { tag -> vm.onTagDispatched(tag) }
        }
        onDispose { bridge.stop() }
    }

    AppShell(title = "Write a tag", onBack = onBack) { padding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // One chip per enum entry in declaration order; exactly one is selected, the one
                // equal to state.type.
                for (type in PayloadType.entries) {
                    FilterChip(
                        selected = state.type == type,
                        onClick = { vm.setType(type) },
                        label = {
                            Text(
                                when (type) {
                                    // The when is exhaustive over PayloadType, so a new entry
                                    // needs a chip label here and a field-label triple below
                                    // before this compiles.
                                    PayloadType.TEXT -> "Text"
                                    PayloadType.URL -> "URL"
                                    PayloadType.DEEPLINK -> "Fin link"
                                    PayloadType.VCARD -> "Contact"
                                    PayloadType.WIFI -> "Wi-Fi"
                                    PayloadType.JSON -> "JSON"
                                },
                            )
                        },
                    )
                }
            }

            // --- dynamic fields per payload type --------------------------------------
            val (label1, label2, label3) =
                when (state.type) {
                    // An empty label means that field is hidden: TEXT, URL, DEEPLINK and JSON show
                    // only the first field, WIFI shows two and VCARD shows all three.
                    PayloadType.TEXT -> Triple("Text", "", "")
                    PayloadType.URL -> Triple("URL", "", "")
                    PayloadType.DEEPLINK -> Triple("Path (e.g. learn/nfc-can-cannot)", "", "")
                    PayloadType.VCARD -> Triple("Name", "Phone (optional)", "Email (optional)")
                    PayloadType.WIFI -> Triple("SSID", "Note (no password!)", "")
                    PayloadType.JSON -> Triple("JSON", "", "")
                }

            // The first field is shown for every type; only its label changes.
            OutlinedTextField(
                value = state.field1,
                onValueChange = vm::setField1,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(label1) },
            )
            // Hiding a field only skips drawing it; field2 itself stays in state as it was.
            if (label2.isNotEmpty()) {
                OutlinedTextField(
                    value = state.field2,
                    onValueChange = vm::setField2,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(label2) },
                )
            }
            if (label3.isNotEmpty()) {
                OutlinedTextField(
                    value = state.field3,
                    onValueChange = vm::setField3,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(label3) },
                )
            }
            // Called on each recomposition, so the preview follows every keystroke that updates
            // state.
            Text(vm.previewText(), style = MaterialTheme.typography.bodySmall)
            // Shown only for WIFI, beside the second field labelled as a note rather than a
            // password.
            if (state.type == PayloadType.WIFI) {
                SafetyNotice(
                    text =
                        "Fin will NOT encode a Wi-Fi password into a tag. " +
                            "Anyone who taps the tag could read it. " +
                            "Only the SSID and your note are written.",
                )
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                // Collects the same state flow again, so cardState.armed tracks state.armed and
                // the hint switches to the armed message once arm() updates state.
                val cardState by vm.state.collectAsState()
                Column(modifier = Modifier.padding(14.dp)) {
                    if (!cardState.armed) {
                        Text(
                            "Hold a writable tag (NTAG21x) near the back of the " +
                                "phone. Tag tech, size, capacity and lock are " +
                                "detected before any write happens. NFC write " +
                                "is reliable on NTAG21x — other chips often fail.",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    } else {
                        Text(
                            "Armed — hold the tag near the back of the phone.",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Toggles only the makeReadOnly flag in state.
                Switch(
                    checked = state.makeReadOnly,
                    onCheckedChange = vm::setMakeReadOnly,
                )
                Text(
                    "Make read-only after writing (permanent!)",
                    modifier = Modifier.padding(start = 8.dp),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The irreversibility warning appears only while the lock switch is on.
            if (state.makeReadOnly) {
                SafetyNotice(
                    text = "Locking a tag is irreversible. The tag can never be rewritten after this.",
                )
            }

            if (!state.armed) {
                // Enabled only when buildRequest returns a non-null request and NFC is both
                // available and enabled; for example, valid fields with NFC turned off still leave
                // the button disabled.
                Button(
                    onClick = { vm.arm() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = vm.buildRequest() != null && bridge.available && bridge.enabled,
                ) {
                    Text("Arm write — then hold the tag")
                }
            } else {
                // While armed only this button is shown; disarm clears the armed flag, which
                // re-keys the effect above and stops the bridge.
                OutlinedButton(
                    onClick = { vm.disarm() },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Cancel / start over")
                }
            }

            // Nothing is drawn while result is null; otherwise isError picks the bad or good
            // status colour.
            state.result?.let { resultText ->
                Text(
                    text = resultText,
                    color = if (state.isError) StatusBad else StatusGood,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
