package tv.aldezo.fin.ui.wifi

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Why a screen asks for a permission, in the words shown to the user. */
enum class Permission(val rationale: String) {
    WIFI(
        "Fin reads only what Android shares about Wi-Fi: your current connection, and Android's " +
            "last scan of nearby networks once you ask for it, which needs precise location access.",
    ),
}

/** A plain note on what a screen reads and what it leaves alone. */
@Composable
fun DisclaimerCard(text: String) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Text(text, modifier = Modifier.padding(14.dp), style = MaterialTheme.typography.bodySmall)
    }
}
