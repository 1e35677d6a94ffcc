/*
 * Supplies two shared lazy-list item bodies, each an empty Spacer whose padding alone sets its
 * height: 4 dp for the top slot and 16 dp for the bottom.
 */
package tv.aldezo.fin.ui.capabilities

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object DeviceCapabilitiesSpacers {
  val top: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.padding(top = 4.dp))
  }

  val bottom: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.padding(bottom = 16.dp))
  }
}
