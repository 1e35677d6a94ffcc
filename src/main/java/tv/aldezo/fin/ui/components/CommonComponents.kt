package tv.aldezo.fin.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tv.aldezo.fin.core.capabilities.CapabilityStatus
import tv.aldezo.fin.ui.theme.StatusBad
import tv.aldezo.fin.ui.theme.StatusGood
import tv.aldezo.fin.ui.theme.StatusNeutral
import tv.aldezo.fin.ui.theme.StatusWarn

/**
 * Frame of every screen: a top bar with the title, a back arrow when [onBack] is given and
 * optional [trailing] actions; [content] gets the padding the bar takes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppShell(
    title: String,
    onBack: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable (PaddingValues) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    if (onBack != null) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
                },
                actions = { trailing?.invoke() },
            )
        },
        content = content,
    )
}

/** A warning the user should read before acting, on the error colour. */
@Composable
fun SafetyNotice(text: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Icon(Icons.Filled.Warning, contentDescription = null, tint = StatusWarn)
            Text(text, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** States that everything Fin reads stays on the phone. */
@Composable
fun LocalOnlyPrivacyBadge() {
    AssistChip(
        onClick = {},
        label = { Text("Local only: nothing leaves your phone") },
        leadingIcon = { Icon(Icons.Filled.Lock, contentDescription = null, tint = StatusGood) },
        // Light text on the dark accent stays readable on any window background.
        colors = AssistChipDefaults.assistChipColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer,
            labelColor = MaterialTheme.colorScheme.onPrimaryContainer,
        ),
    )
}

/** The status of one capability as a coloured label. */
@Composable
fun CapabilityBadge(status: CapabilityStatus) {
    // Usable states read green, permission and switched-off states amber, the rest red or grey.
    val color = when (status) {
        CapabilityStatus.Available, CapabilityStatus.Limited -> StatusGood
        CapabilityStatus.RequiresPermission, CapabilityStatus.Disabled -> StatusWarn
        CapabilityStatus.Unsupported -> StatusBad
        CapabilityStatus.Unknown -> StatusNeutral
    }
    Surface(color = color, contentColor = MaterialTheme.colorScheme.background, shape = MaterialTheme.shapes.small) {
        Text(
            status.label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Says that the hardware a task needs is missing, and what still works. */
@Composable
fun HardwareUnavailableCard(title: String, explanation: String) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, color = StatusBad)
            Text(explanation, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** A titled card listing lines of data as they will be shown or saved. */
@Composable
fun DataPreviewCard(title: String, lines: List<String>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), horizontalAlignment = Alignment.Start) {
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            lines.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
        }
    }
}
