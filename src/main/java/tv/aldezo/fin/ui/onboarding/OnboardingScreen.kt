/*
 * Renders a scrolling consent screen that describes what the toolkit does and does not do, and
 * blocks moving on until the user ticks an agreement box. The tick lives in the view model's
 * agreed flow: the screen collects it, writes changes back through setAgreed, and enables Continue
 * only while it is true. Continue passes onAccepted to vm.accept rather than calling it directly,
 * so whether and when it runs is up to accept.
 */
package tv.aldezo.fin.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tv.aldezo.fin.ui.OnboardingViewModel
import tv.aldezo.fin.ui.components.LocalOnlyPrivacyBadge
import tv.aldezo.fin.ui.components.SafetyNotice

/**
 * Onboarding / consent screen. Explains Fin as a security-awareness toolkit,
 * states the local-only privacy posture, and gates the rest of the app behind explicit
 * user agreement.
 */
@Composable
fun OnboardingScreen(vm: OnboardingViewModel, onAccepted: () -> Unit) {
  // One collected value drives both the checkbox and the button's enabled flag, so the two always
  // show the same agreement state after each recomposition.
  val state by vm.agreed.collectAsState()
  // Padding comes after verticalScroll, so it is applied inside the scrolled content and scrolls
  // along with the text.
  Column(
    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Spacer(Modifier.height(24.dp))
    Text("Fin", style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.Bold)
    Text(
      "Know what your phone can sense.",
      style = MaterialTheme.typography.titleMedium,
      color = MaterialTheme.colorScheme.primary,
    )
    Spacer(Modifier.height(16.dp))
    LocalOnlyPrivacyBadge()
    Spacer(Modifier.height(20.dp))
    Text("What Fin is", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    Text(
      "Fin is a phone-native security-awareness toolkit. It uses your phone's real hardware " +
        "— NFC, Bluetooth LE, Wi-Fi, camera, and sensors — to help you understand what your " +
        "devices and environment broadcast, and how to harden them.",
      style = MaterialTheme.typography.bodyMedium,
    )
    Spacer(Modifier.height(16.dp))
    Text("What Fin is not", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    Text(
      "Fin is not a tool for breaking into anything. It can't clone secure credentials, " +
        "use 125 kHz or sub-GHz radios, or attack systems you don't own.",
      style = MaterialTheme.typography.bodyMedium,
    )
    Spacer(Modifier.height(20.dp))
    SafetyNotice(
      "Legal & ethical agreement: I will only test devices, tags, networks, and locks " +
        "that I own or am explicitly authorized to test. Probing things you don't own can be " +
        "illegal and harmful.",
    )
    Spacer(Modifier.height(20.dp))
    Row(
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The checkbox holds no state of its own; it shows only what agreed emits, so the tick
      // changes only if setAgreed updates that flow.
      Checkbox(checked = state, onCheckedChange = { vm.setAgreed(it) })
      Text(
        "I understand and agree to test only what I own or am authorized to test.",
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.padding(start = 8.dp),
      )
    }
    Spacer(Modifier.height(16.dp))
    // While state is false the button is disabled and its onClick does not fire.
    Button(
      onClick = { vm.accept(onAccepted) },
      enabled = state,
      modifier = Modifier.align(Alignment.End),
    ) { Text("Continue") }
    Spacer(Modifier.height(24.dp))
  }
}
