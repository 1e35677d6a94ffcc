/*
 * Shows the phone's capability list from CapabilitiesViewModel as a scrolling column inside the
 * app shell, and draws one capability as a card body with its title, status badge, detail and
 * note. The list is collected as Compose state, so each new value from the view model recomposes
 * the screen, and a refresh is asked for whenever the screen resumes.
 */
package tv.aldezo.fin.ui.capabilities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import tv.aldezo.fin.core.capabilities.DeviceCapability
import tv.aldezo.fin.ui.CapabilitiesViewModel
import tv.aldezo.fin.ui.components.AppShell
import tv.aldezo.fin.ui.components.CapabilityBadge

/** Every capability probe, refreshed on each resume so changed settings show up. */
@Composable
fun DeviceCapabilitiesScreen(vm: CapabilitiesViewModel, onBack: () -> Unit) {
    val capabilities by vm.capabilities.collectAsState()
    // Keyed on Unit, so recomposition never restarts it and the block runs on each resume. The
    // block must end with a pause-or-dispose result, and the helper is given this scope to build
    // it.
    LifecycleResumeEffect(Unit) {
        vm.refresh()
        DeviceCapabilitiesPauseOrDispose(this)
    }
    AppShell(title = "Phone capabilities", onBack = onBack) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item(content = DeviceCapabilitiesSpacers.top)
            // Items are addressed by index into the current list without keys, so a new list value
            // recomposes them by position.
            items(capabilities.size) { index -> DeviceCapabilityItem(capabilities, index) }
            item(content = DeviceCapabilitiesSpacers.bottom)
        }
    }
}

/** One capability: title with its status badge, then the detail and the optional note. */
@Composable
fun DeviceCapabilityContent(capability: DeviceCapability) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // SpaceBetween pushes the badge to the row's far end, centred vertically with the title.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(capability.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            CapabilityBadge(capability.status)
        }
        Text(capability.detail, style = MaterialTheme.typography.bodySmall)
        // A null note adds no third line.
        capability.note?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
