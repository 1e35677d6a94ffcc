/*
 * Shows the result of reading an NFC tag as a vertical stack: a finding whose wording depends on
 * whether any records were decoded, a label and summary for each record, then a Details section
 * with tag metadata. The card keeps no state, so the identifier only changes when the caller flips
 * revealRaw in onToggleReveal and recomposes.
 */
package tv.aldezo.fin.ui.nfc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.aldezo.fin.nfc.NfcTagSummary
import tv.aldezo.fin.ui.components.Details
import tv.aldezo.fin.ui.components.Finding

@Composable
fun NfcReadResultCard(
    summary: NfcTagSummary,
    revealRaw: Boolean,
    onToggleReveal: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Finding(
            title = "Tag read",
            meaning = if (summary.records.isEmpty()) {
                "The phone found a tag, but it has no readable text or link."
            } else {
                "This is the content the tag shared. Fin has not opened any links or verified its sender."
            },
            next = if (summary.records.isEmpty()) {
                "Try a different tag. Some tags use protected or proprietary formats."
            } else {
                "Read the content before using or sharing it."
            },
        )

        // Records appear in list order; an empty list adds nothing here.
        for (record in summary.records) {
            Text(
                text = record.kindLabel,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.primary,
            )
            Text(text = record.summary)
        }

        Details {
            // The redacted form shows unless revealRaw is true.
            Text("Identifier: ${if (revealRaw) summary.rawId else summary.redactedId}")
            TextButton(onClick = onToggleReveal) {
                Text(if (revealRaw) "Hide identifier" else "Reveal identifier")
            }
            Text("Technologies: ${summary.technologies.joinToString()}")
            Text("Readable NDEF: ${summary.ndefSupported}")
            // Capacity and writability lines appear only when those values are non-null.
            summary.maxSizeBytes?.let { Text("Capacity: $it bytes") }
            summary.writable?.let { writable ->
                Text(if (writable) "Tag can be written." else "Tag is read-only.")
            }
        }
    }
}
