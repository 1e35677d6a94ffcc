/*
 * Builds the app's menu screens with Jetpack Compose: a home list, a scan chooser and a "More"
 * list. Each screen wraps its content in AppShell and is made of rows built by TaskRow. Tapping a
 * row only calls the supplied onNavigate callback with a route string such as "scan", "qr" or
 * "privacy", so the caller owns the actual navigation. Screens that take onBack hand it to
 * AppShell. Layout tightens on short screens through a height check below 480 dp, which HomeScreen
 * and TaskRow each repeat.
 */
package tv.aldezo.fin.ui.home

import android.content.res.Configuration
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Nfc
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tv.aldezo.fin.ui.HomeViewModel
import tv.aldezo.fin.ui.components.AppShell

@Composable
fun HomeScreen(vm: HomeViewModel, onNavigate: (String) -> Unit) {
    // Compact is true when the current configuration reports a height under 480 dp. For example, a
    // 400 dp landscape phone is compact and an 800 dp portrait one is not. The value is read
    // during composition, so a rotation that changes the configuration recomposes with the new
    // value.
    val compact = LocalConfiguration.current.screenHeightDp < 480
    // The trailing "More" button only sends the "more" route; HomeScreen never shows MoreScreen
    // directly.
    AppShell("Fin", trailing = {
        TextButton(onClick = { onNavigate("more") }) { Text("More") }
    }) { pad ->
        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(horizontal = 24.dp),
        ) {
            // In compact mode the header cuts the top space from 24 to 8 dp and uses a one-line
            // headlineSmall instead of the two-line headlineLarge. The subtitle padding also
            // shrinks from 12/28 dp to 4/8 dp, leaving room for the task rows on short screens.
            item {
                Spacer(Modifier.height(if (compact) 8.dp else 24.dp))
                Text(
                    if (compact) "What would you like to check?" else "What would you like\nto check?",
                    style = if (compact) MaterialTheme.typography.headlineSmall else MaterialTheme.typography.headlineLarge,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    "Choose a task. Fin will walk you through it.",
                    Modifier.padding(
                        top = if (compact) 4.dp else 12.dp,
                        bottom = if (compact) 8.dp else 28.dp,
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Each task row passes a fixed route string, and these must match the routes the
            // caller's navigation handles.
            item {
                TaskRow(
                    Icons.Default.QrCodeScanner,
                    "Scan a tag or code",
                    "Read a QR code, barcode or NFC tag.",
                ) { onNavigate("scan") }
            }
            item {
                TaskRow(
                    Icons.Default.Bluetooth,
                    "See nearby devices",
                    "See what is broadcasting over Bluetooth.",
                ) { onNavigate("ble") }
            }
            item {
                TaskRow(
                    Icons.Default.Wifi,
                    "Check my Wi-Fi",
                    "Understand your connection and signal.",
                ) { onNavigate("wifi") }
            }
            // This final spacer leaves room below the last row's divider.
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/**
 * The whole row is tappable because clickable comes before padding, so the padded area sits inside
 * the click target. The icons pass a null content description, so screen readers rely on the title
 * and description text.
 */
@Composable
fun TaskRow(icon: ImageVector, title: String, description: String, onClick: () -> Unit) {
    // This repeats HomeScreen's 480 dp threshold, and compact drops the row's vertical padding
    // from 12 dp to 0.
    val compact = LocalConfiguration.current.screenHeightDp < 480
    // The container colour is set to the screen background, so the rows blend with the page
    // instead of using the list item's default container colour.
    ListItem(
        leadingContent = { Icon(icon, null, tint = MaterialTheme.colorScheme.primary) },
        headlineContent = { Text(title, fontWeight = FontWeight.SemiBold) },
        supportingContent = { Text(description, Modifier.padding(top = 6.dp)) },
        trailingContent = { Icon(Icons.Default.ChevronRight, null) },
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = if (compact) 0.dp else 12.dp),
        colors = ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.background),
    )
    // A divider is drawn after every row, including the last one in a list.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}

/**
 * A plain Column is used here because only two fixed rows follow the heading; they route to "qr"
 * and "nfc".
 */
@Composable
fun ScanChoiceScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    AppShell("Scan a tag or code", onBack) { pad ->
        Column(Modifier
            .fillMaxSize()
            .padding(pad)
            .padding(24.dp), verticalArrangement = Arrangement.Top) {
            Text("What are you scanning?", style = MaterialTheme.typography.headlineSmall)
            Text(
                "Nothing opens or runs automatically.",
                Modifier.padding(top = 8.dp, bottom = 24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            TaskRow(
                Icons.Default.QrCodeScanner,
                "QR code or barcode",
                "Point your camera at the printed code.",
            ) { onNavigate("qr") }
            TaskRow(
                Icons.Default.Nfc,
                "NFC tag",
                "Hold a tag against the back of the phone.",
            ) { onNavigate("nfc") }
        }
    }
}

@Composable
fun MoreScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    // Every row here only passes its route to onNavigate, as on the home screen.
    AppShell("More", onBack) { pad ->
        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(horizontal = 24.dp),
        ) {
            item {
                TaskRow(
                    Icons.Default.Description,
                    "Saved results",
                    "View and export results saved during this session.",
                ) { onNavigate("reports") }
            }
            item { TaskRow(Icons.Default.MenuBook, "Learn", "Understand the phone's sensors and their limits.") { onNavigate("learn") } }
            // This spacer splits the saved results and learn rows from the tool rows below.
            item { Spacer(Modifier.height(24.dp)) }
            item { TaskRow(Icons.Default.Nfc, "Demo card", "Try the educational phone-to-phone NFC demo.") { onNavigate("hce") } }
            item { TaskRow(Icons.Default.Lock, "Door lock checklist", "Review your own lock's settings and setup.") { onNavigate("doorlock") } }
            item {
                TaskRow(
                    Icons.Default.Sensors,
                    "Privacy checks",
                    "Manual checks and sensor experiments; results can be inconclusive.",
                ) { onNavigate("privacy") }
            }
            item { TaskRow(Icons.Default.PhoneAndroid, "Phone capabilities", "See available hardware and access.") { onNavigate("capabilities") } }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}
