package tv.aldezo.fin

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking

/** The running app, as Robolectric built it from the manifest. */
val app: FinApplication get() = ApplicationProvider.getApplicationContext()

/** Starts MainActivity as a returning user would: onboarding already accepted. */
fun launchAccepted(link: String? = null): ActivityScenario<MainActivity> {
    runBlocking {
        app.container.preferences.ensureSalt { "test-salt" }
        app.container.preferences.setOnboardingAccepted(true)
    }
    return launchFin(link)
}

/** Starts MainActivity from the launcher, or with a VIEW intent for [link]. */
fun launchFin(link: String? = null): ActivityScenario<MainActivity> {
    val intent = Intent(app, MainActivity::class.java)
    if (link != null) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link))
    return ActivityScenario.launch(intent)
}

/** Waits until [text] is on screen, as a substring. */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10_000) {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
}
