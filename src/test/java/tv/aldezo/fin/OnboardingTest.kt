/*
 * Checks first-run onboarding. Continue stays disabled until the consent toggle is ticked, and
 * pressing it stores the accepted flag and a non-blank redaction salt. A later start in the same
 * app data goes straight to home.
 */
package tv.aldezo.fin

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class OnboardingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun continueStoresConsentAndSaltThenLaterStartsOpenHome() {
        val first = launchFin()
        compose.waitForText("Continue")
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        // onNode fails unless exactly one node is toggleable, so this is the consent checkbox.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("Continue").performScrollTo().assertIsEnabled().performClick()
        compose.waitForText("What would you like")

        runBlocking {
            assertTrue(app.container.preferences.onboardingAccepted.first())
            assertTrue(app.container.preferences.redactionSalt.first().isNotBlank())
        }
        first.close()

        // keepData keeps the stored preferences, so onboarding is skipped this time.
        launchFin(keepData = true)
        compose.waitForText("What would you like")
    }
}
