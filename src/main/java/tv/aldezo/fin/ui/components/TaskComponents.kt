/*
 * Supplies three small Compose building blocks: a toggle that reveals nested content, a text block
 * of title, meaning and next step, and an outlined button that opens a system settings screen.
 * They share no state. Details keeps its open flag in saveable state, and SettingsAction captures
 * the current context at composition and uses it on click.
 */
package tv.aldezo.fin.ui.components

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Expandable section that shows its content only while opened. */
@Composable
fun Details(content: @Composable () -> Unit) {
    // Saveable state keeps the flag across recreation such as rotation; it starts closed.
    var open by rememberSaveable { mutableStateOf(false) }
    Column {
        TextButton(onClick = { open = !open }) {
            Text(if (open) "Hide details" else "Details")
        }
        // Content is composed only while open, so hidden content is not composed at all.
        if (open) content()
    }
}

@Composable
fun Finding(title: String, meaning: String, next: String) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
        Text(meaning, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(next, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Opens the given Android settings screen; by default this app's details page. */
@Composable
fun SettingsAction(label: String, action: String = Settings.ACTION_APPLICATION_DETAILS_SETTINGS) {
    val context = LocalContext.current
    // Any exception from startActivity, such as no activity handling the action, is swallowed by
    // runCatching, so the click does nothing.
    OutlinedButton(onClick = {
        val intent = Intent(action)
        if (action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS) {
            // The details screen needs a package URI naming this app; other actions get no data.
            intent.data = Uri.parse("package:${context.packageName}")
        }
        runCatching { context.startActivity(intent) }
    }) { Text(label) }
}
