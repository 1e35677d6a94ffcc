/*
 * Runs the toy card exchange end to end. Before each test, the IsoDep shadow is given a created
 * card service. A reader client or the app's reading screen then talks to that service as it would
 * to another phone. The tests check the transcript, recompute the signature with the stored key,
 * and drive the screen's rotate and reset actions.
 */
package tv.aldezo.fin.hce

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import tv.aldezo.fin.app
import tv.aldezo.fin.enableNfc
import tv.aldezo.fin.launchAccepted
import tv.aldezo.fin.tap
import tv.aldezo.fin.touchTag
import tv.aldezo.fin.waitForText

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowFinCardIsoDep::class])
class HceJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun otherPhoneRunsTheCard() {
        ShadowFinCardIsoDep.card = Robolectric.buildService(FinToyCardService::class.java).create().get()
    }

    private fun hex(text: String) = text.split(' ').map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun readerExchangeWithTheCardEndsInAVerifiedSignature() {
        val steps = FinReaderClient().runExchange(ShadowFinCardIsoDep.tag())
        assertEquals(listOf("SELECT", "GET_INFO", "GET_NONCE", "SIGN_CHALLENGE"), steps.map { it.label })
        assertTrue(steps.all { it.ok })
        assertTrue(steps[0].sent.startsWith("00 A4 04 00 07 F0 46 49 4E 54 4F 59"))
        // Replies are hex text; each value is read from the start of its reply, before the status
        // word.
        val nonce = hex(steps[2].received).copyOf(FinToyProtocol.NONCE_LEN)
        val signature = hex(steps[3].received).copyOf(FinToyProtocol.SIGNATURE_LEN)
        assertEquals(FinToyProtocol.SIGNATURE_LEN + 2, hex(steps[3].received).size)
        // The challenge is the sign command after its four header bytes and its Lc byte.
        val challenge = hex(steps[3].sent).copyOfRange(5, hex(steps[3].sent).size)
        // The store gives back the key the card service signed with, so signing nonce + challenge
        // again must give the same bytes.
        val key = ToyCredentialStore(app).getOrCreateKey()
        assertArrayEquals(FinToyProtocol(key) { ByteArray(0) }.sign(nonce + challenge), signature)
    }

    @Test
    fun startReadingRunsTheExchangeOnTheNextTagAndShowsTheTranscript() {
        enableNfc()
        launchAccepted()
        compose.tap("More")
        compose.tap("Demo card")
        compose.tap("Start reading")
        compose.touchTag(ShadowFinCardIsoDep.tag())
        compose.waitForText("Exchange complete.")
        // Each of the four steps appears with ok=true, and Start reading shows again once the
        // exchange is done.
        assertEquals(4, compose.onAllNodesWithText("ok=true", substring = true).fetchSemanticsNodes().size)
        compose.waitForText("Start reading")
    }

    @Test
    fun rotateChangesTheCredentialAndResetRemovesIt() {
        launchAccepted()
        compose.tap("More")
        compose.tap("Demo card")
        val store = ToyCredentialStore(app)
        val before = store.fingerprint()
        compose.tap("Rotate secret")
        compose.waitForText("fingerprint changed")
        // Rotating replaces the key, so the fingerprint changes; Reset then deletes the key.
        assertNotEquals(before, store.fingerprint())
        compose.tap("Reset")
        compose.waitForText("Toy credential cleared.")
        assertFalse(store.exists())
    }
}
