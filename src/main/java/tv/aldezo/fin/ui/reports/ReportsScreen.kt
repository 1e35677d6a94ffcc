/*
 * Renders the saved-results screen from the state that ReportsViewModel exposes, and sends the
 * user's actions back to it. The switch calls setIncludeRaw, and a safety notice shows only while
 * includeRaw is on. Each non-empty report section becomes a SectionCard. The two export buttons
 * ask the view model for Markdown or JSON text when tapped. Through ShareUtil, they write that
 * text to a fixed file name and offer it with the matching MIME type.
 */
package tv.aldezo.fin.ui.reports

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tv.aldezo.fin.core.util.ShareUtil
import tv.aldezo.fin.reports.ReportSection
import tv.aldezo.fin.ui.components.AppShell
import tv.aldezo.fin.ui.components.SafetyNotice

/**
 * Saved results: the report [ReportsViewModel] builds, the raw-identifier opt-in, the Markdown
 * and JSON exports shared as files, and clearing all saved data.
 */
@Composable
fun ReportsScreen(vm: ReportsViewModel, onBack: () -> Unit) {
    // collectAsState makes the screen recompose whenever the view model's state emits, so the
    // switch, the notice and the cards always follow the latest value.
    val state by vm.state.collectAsState()
    val context = LocalContext.current

    AppShell(title = "Saved results", onBack = onBack) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(checked = state.includeRaw, onCheckedChange = vm::setIncludeRaw)
                Text("Include raw identifiers", Modifier.padding(start = 8.dp))
            }
            if (state.includeRaw) {
                SafetyNotice("Exports will include raw tag ids, addresses and BSSIDs. Share them only with people you trust.")
            }
            val report = state.report
            // A null report and a report that is empty get the same placeholder text.
            if (report == null || report.isEmpty) {
                Text("Nothing saved yet. Save results from a task to see them here.")
            } else {
                // Empty sections are dropped, so no card appears for them, even one with just a
                // heading.
                report.sections.filterNot { it.isEmpty }.forEach { SectionCard(it) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // vm.markdown() runs inside the click handler, so the exported text is whatever
                // the view model returns at tap time, not at composition.
                Button(onClick = {
                    val file = ShareUtil.writeText(context, vm.markdown(), "fin-report.md")
                    ShareUtil.shareFile(context, file, "text/markdown", "Share report (Markdown)")
                }) { Text("Export Markdown") }
                Button(onClick = {
                    val file = ShareUtil.writeText(context, vm.json(), "fin-report.json")
                    ShareUtil.shareFile(context, file, "application/json", "Share report (JSON)")
                }) { Text("Export JSON") }
            }
            // clearAllData is called directly on tap, with no confirmation step on this screen.
            OutlinedButton(onClick = vm::clearAllData) { Text("Clear all data") }
        }
    }
}

/**
 * Lays out one section in a fixed order: heading, key-value lines, muted notes, then bulleted
 * recommendations. Any empty list adds nothing.
 */
@Composable
private fun SectionCard(section: ReportSection) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(section.heading, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            // A line with key "SSID" and value "home" shows as "SSID: home".
            section.lines.forEach { Text("${it.key}: ${it.value}", style = MaterialTheme.typography.bodySmall) }
            section.notes.forEach { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            section.recommendations.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
        }
    }
}
