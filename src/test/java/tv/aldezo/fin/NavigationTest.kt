/*
 * Checks that every screen can be reached and left again. Each row on the home, scan and More
 * screens must open the screen that shows a text only it has, and the Back arrow must return. Deep
 * links must reach their screen both when given at launch behind onboarding and when sent later to
 * the running activity. Each step taps by visible text and then waits for the next text, so a
 * wrong route fails by timeout, not by assertion.
 */
package tv.aldezo.fin

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NavigationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Tapping scrolls to the row first, so rows below the fold still work. The wait then gives the
     * new screen the default 10 s to show its text.
     */
    private fun open(row: String, expect: String) {
        compose.tap(row)
        compose.waitForText(expect)
    }

    /**
     * Taps the on-screen arrow found by its Back content description, not the system back key.
     */
    private fun back(expect: String) {
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText(expect)
    }

    @Test
    fun everyHomeScanAndMoreRowOpensItsScreenAndBackReturns() {
        launchAccepted()
        compose.waitForText("What would you like")
        open("See nearby devices", "What's broadcasting?")
        back("What would you like")
        open("Check my Wi-Fi", "Wi-Fi Diagnostics")
        back("What would you like")
        // The scan screen is itself a hub: each of its two rows is opened and left, then a second
        // Back returns home.
        open("Scan a tag or code", "What are you scanning?")
        open("QR code or barcode", "QR lab")
        back("What are you scanning?")
        open("NFC tag", "Read an NFC tag")
        back("What are you scanning?")
        back("What would you like")
        open("More", "Saved results")
        // Each More row is paired with a text that only its screen shows; after each one, Back
        // must land on More again.
        val rows = listOf(
            "Saved results" to "Include raw identifiers",
            "Learn" to "What NFC can and cannot do",
            "Demo card" to "Host Card Emulation",
            "Door lock checklist" to "What kind of lock is it?",
            "Privacy checks" to "Hidden Device Awareness",
            "Phone capabilities" to "Phones use 13.56 MHz NFC only",
        )
        for ((row, expect) in rows) {
            open(row, expect)
            back("More")
        }
    }

    @Test
    fun learnListOpensAnArticlePage() {
        launchAccepted()
        compose.waitForText("What would you like")
        open("More", "Learn")
        open("Learn", "NFC tags vs secure credentials")
        open("NFC tags vs secure credentials", "An NDEF tag is like a tiny USB stick")
    }

    @Test
    fun linksOpenTheirScreenOnceOnboardingIsAccepted() {
        // A first start clears the stored preferences, so onboarding appears even though a link
        // was given.
        val scenario = launchFin("fin://learn/nfc-can-cannot")
        compose.waitForText("Continue")
        // The link waits behind onboarding and is followed right after Continue.
        compose.onAllNodes(androidx.compose.ui.test.isToggleable()).onFirst().performScrollTo().performClick()
        compose.tap("Continue")
        compose.waitForText("A phone's NFC works at 13.56 MHz")

        // Later links reach the activity while it is on top; the report link leads to the saved
        // results screen.
        scenario.onActivity { newIntent(it, "fin://report") }
        compose.waitForText("Include raw identifiers")
        scenario.onActivity { newIntent(it, "https://fin.aldezo.tv/learn/hce-explained") }
        compose.waitForText("With Host Card Emulation")
        // Each article has its own id: the two that sit side by side open their own page.
        scenario.onActivity { newIntent(it, "fin://learn/rfid-125khz") }
        compose.waitForText("Classic 125 kHz proximity cards")
        scenario.onActivity { newIntent(it, "fin://learn/phone-radio-limits") }
        compose.waitForText("Radios are tuned hardware")
    }

    /** A link opened while Fin is on top, as Android hands it to a singleTop activity. */
    private fun newIntent(activity: MainActivity, link: String) =
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    @Test
    fun parseDeepLinkReadsEachForm() {
        // parseDeepLink is private, so it is reached by reflection; it returns a route string, or
        // null for a link it does not accept.
        val parse = MainActivity::class.java.getDeclaredMethod("parseDeepLink", Intent::class.java)
            .apply { isAccessible = true }
        val activity = launchAccepted()
        activity.onActivity { a ->
            fun route(link: String) = parse.invoke(a, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            assertEquals("learn/ble-privacy", route("https://fin.aldezo.tv/learn/ble-privacy"))
            assertEquals("reports", route("https://fin.aldezo.tv/report-viewer"))
            assertEquals("learn/rfid-125khz", route("fin://learn/rfid-125khz"))
            assertEquals("reports", route("fin://report"))
            // Plain http, an unknown path and an intent with no data all give null.
            assertNull(route("http://fin.aldezo.tv/learn/ble-privacy"))
            assertNull(route("https://fin.aldezo.tv/settings"))
            assertNull(parse.invoke(a, Intent(Intent.ACTION_MAIN)))
        }
    }
}
