/*
 * Draws the capability at a given list position as a full-width card, delegating its body to
 * DeviceCapabilityContent.
 */
package tv.aldezo.fin.ui.capabilities

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import tv.aldezo.fin.core.capabilities.DeviceCapability

@Composable
fun LazyItemScope.DeviceCapabilityItem(items: List<DeviceCapability>, index: Int) {
    // An index outside items throws IndexOutOfBoundsException.
    val capability = items[index]

    Card(modifier = Modifier.fillMaxWidth()) {
        DeviceCapabilityContent(capability)
    }
}
