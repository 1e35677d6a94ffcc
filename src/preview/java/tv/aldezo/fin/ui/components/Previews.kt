/*
 * Shows the shared UI components under FinTheme in three Compose previews, each fed fixed sample
 * text, so their look can be checked in the IDE without running the app.
 */
package tv.aldezo.fin.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import tv.aldezo.fin.ui.theme.FinTheme

// Previews for the shared components.

@Preview(name = "SectionHeader + ToolCard")
@Composable
private fun ToolCardPreview() {
  FinTheme {
    Column {
      SectionHeader(title = "Tools", subtitle = "All on-device.")
      // onClick is a no-op, so tapping the card in an interactive preview does nothing.
      ToolCard(
        icon = Icons.Outlined.Lock,
        title = "Door Lock Audit",
        subtitle = "Score STRIDE-style door-lock risk.",
        keywords = listOf("lock", "audit", "stride", "risk"),
        onClick = {},
      )
    }
  }
}

@Preview(name = "Badges")
@Composable
private fun BadgesPreview() {
  FinTheme {
    // Stacks both badge kinds in one Column so their styles can be compared side by side.
    Column {
      FlowBadges(listOf("on-device", "no cloud", "rules"))
      OfflineBadge()
    }
  }
}

@Preview(name = "Learn card")
@Composable
private fun LearnCardPreview() {
  FinTheme {
    LearnCard(
      title = "What is NFC?",
      body = "Near-field communication is short-range radio (~4 cm) used for tap payments and tags.",
    )
  }
}
