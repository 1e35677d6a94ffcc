package tv.aldezo.fin

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.net.Uri
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter

/** The running app, as Robolectric built it from the manifest. */
val app: FinApplication get() = ApplicationProvider.getApplicationContext()

/** Starts MainActivity as a returning user would: onboarding already accepted. */
fun launchAccepted(link: String? = null): ActivityScenario<MainActivity> {
    runBlocking {
        app.container.preferences.clearAll()
        app.container.preferences.ensureSalt { "test-salt" }
        app.container.preferences.setOnboardingAccepted(true)
    }
    return launchFin(link, keepData = true)
}

/**
 * Starts MainActivity from the launcher, or with a VIEW intent for [link]. The preferences'
 * DataStore is one per process and outlives a Robolectric test, so a first start clears it.
 */
fun launchFin(link: String? = null, keepData: Boolean = false): ActivityScenario<MainActivity> {
    if (!keepData) runBlocking { app.container.preferences.clearAll() }
    val intent = Intent(app, MainActivity::class.java)
    if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
    return ActivityScenario.launch(intent)
}

/** Waits until [text] is on screen, as a substring. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}

/** Scrolls a lazy list, which composes only what is in view, to [text]; true if only a part matched. */
fun ComposeTestRule.scrollToText(text: String): Boolean {
    val substring = onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    if (onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()) {
        onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring))
    }
    return substring
}

/**
 * Taps the first node showing [text] (the whole text, else a part of it), scrolled into view
 * where it lies in a scrolling parent.
 */
fun ComposeTestRule.tap(text: String) {
    val substring = scrollToText(text)
    val node = onAllNodesWithText(text, substring).onFirst()
    runCatching { node.performScrollTo() }
    node.performClick()
}

/** Gives the phone an NFC radio, switched on. */
fun enableNfc() {
    ShadowNfcAdapter.setNfcHardwareExists(true)
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
}

/** Hands [tag] to the app's reader mode, as the NFC service does when a tag comes near. */
fun ComposeTestRule.touchTag(tag: Tag) {
    waitUntil(5_000) { shadowOf(NfcAdapter.getDefaultAdapter(app)).isInReaderMode }
    shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(tag)
}
