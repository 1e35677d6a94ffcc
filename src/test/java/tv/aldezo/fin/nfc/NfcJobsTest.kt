/*
 * Drives the NFC lab end to end under Robolectric with FakeNfcTag: reading a tag, the off and
 * missing adapter states, arming and performing a write, and the results NdefWriter and
 * NfcWriteViewModel report. enableNfc runs before each test, so every test starts with an enabled
 * adapter unless it changes that itself. UI tests tap through to the NFC screen and hand the
 * fake's Tag to the app through touchTag. Writer tests call NdefWriter directly on a fresh fake
 * per case, so no tag memory is shared between cases.
 */
package tv.aldezo.fin.nfc

import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import tv.aldezo.fin.MainActivity
import tv.aldezo.fin.app
import tv.aldezo.fin.enableNfc
import tv.aldezo.fin.launchAccepted
import tv.aldezo.fin.tap
import tv.aldezo.fin.touchTag
import tv.aldezo.fin.ui.nfc.NfcWriteViewModel
import tv.aldezo.fin.waitForText

@RunWith(AndroidJUnit4::class)
class NfcJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun nfcOn() = enableNfc()

    /**
     * Launches the app past its acceptance step and taps through to the NFC screen, returning once
     * the prompt to hold a tag is shown. The scenario is returned for tests that drive the
     * lifecycle.
     */
    private fun openNfcLab(): ActivityScenario<MainActivity> {
        val scenario = launchAccepted()
        compose.tap("Scan a tag or code")
        compose.tap("NFC tag")
        compose.waitForText("Hold the tag to your phone")
        return scenario
    }

    @Test
    fun readTagShowsItsRecordsAndRedactedIdAndSavesIt() {
        openNfcLab()
        val message = NdefMessage(NdefRecord.createTextRecord("en", "Hello tag"), NdefRecord.createUri("https://example.org/x"))
        // The fake's default id is the bytes 04 11 22 33 44 55 66, whose hex form the screen must
        // not show.
        compose.touchTag(FakeNfcTag(message).tag)
        compose.waitForText("Hello tag")
        compose.waitForText("https://example.org/x")
        // No node may contain the raw id, not even as part of a longer string.
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("04112233445566", substring = true)).fetchSemanticsNodes().isEmpty())
        compose.tap("Save for this session")
        compose.waitForText("Saved for this session")
        // Saving stores the unredacted id on the saved record, but the record's redacted summary
        // carries only the redacted form.
        val saved = app.container.reportRepository.savedNfc.value.single()
        assertEquals("04112233445566", saved.rawId)
        assertTrue(saved.toRedactedSummary().contains(saved.redactedId))
        assertFalse(saved.toRedactedSummary().contains("04112233445566"))
    }

    @Test
    fun nfcOffOrMissingIsSaid() {
        // First the adapter exists but is disabled. Then, after a fresh launch, the hardware is
        // reported as missing. Each state has its own message.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false)
        val scenario = launchAccepted()
        compose.tap("Scan a tag or code")
        compose.tap("NFC tag")
        compose.waitForText("NFC is off")
        // Closing the first activity makes the second launch start from a new screen.
        scenario.close()
        ShadowNfcAdapter.setNfcHardwareExists(false)
        launchAccepted()
        compose.tap("Scan a tag or code")
        compose.tap("NFC tag")
        compose.waitForText("NFC is unavailable")
    }

    @Test
    fun writeArmsThenWritesTheNoteToTheNextTag() {
        val scenario = openNfcLab()
        compose.tap("Details")
        compose.tap("Write a note instead")
        compose.waitForText("Arm write")
        // The first settable text field on the write screen takes the note.
        compose.onNode(hasSetTextAction()).performTextInput("Spare key is not here")
        compose.tap("Arm write")
        // Once the writer is armed, the cancel button is shown.
        compose.waitForText("Cancel / start over")
        // Leaving the app and coming back keeps the armed writer listening.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        // Each write on this fake sleeps 200 ms, so the second dispatch below arrives while the
        // first write is still running.
        val tag = FakeNfcTag(writeMillis = 200)
        compose.touchTag(tag.tag)
        // The tag re-enters the field while the first write runs: one arm, one write.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(tag.tag)
        compose.waitForText("Wrote ")
        // Only one write reaches the tag, and the tag holds exactly the message NdefWriter builds
        // for the note.
        assertEquals(1, tag.writes)
        val expected = NdefWriter().buildMessage(NfcWriteRequest.TextNote("Spare key is not here"))
        assertEquals(expected, tag.message)
    }

    @Test
    fun everyRequestKindReachesTheTagAsBuilt() {
        val requests = listOf(
            NfcWriteRequest.TextNote("hi"),
            NfcWriteRequest.Url("https://example.org"),
            NfcWriteRequest.FinDeepLink("/learn/ble-privacy"),
            NfcWriteRequest.VCard("Ann", "+1", null),
            NfcWriteRequest.WifiNote("Home", "ask me"),
            NfcWriteRequest.JsonNote("{}"),
        )
        // A fresh fake per request means each check sees only that request's message.
        for (request in requests) {
            val tag = FakeNfcTag()
            assertTrue(NdefWriter().write(tag.tag, request, makeReadOnly = false) is NdefWriter.Result.Success)
            assertEquals(NdefWriter().buildMessage(request), tag.message)
        }
        // The deep-link request becomes a URI record, with the given path appended to the app's
        // web origin.
        assertEquals("https://fin.aldezo.tv/learn/ble-privacy", NdefWriter().buildMessage(requests[2]).records[0].toUri().toString())
    }

    @Test
    fun writerOutcomes() {
        // A 40-character note does not fit the 10-byte fake tag below, which gives TooLarge.
        val note = NfcWriteRequest.TextNote("x".repeat(40))
        val writer = NdefWriter()
        assertEquals(NdefWriter.Result.ReadOnly, writer.write(FakeNfcTag(writable = false).tag, note, false))
        assertTrue(writer.write(FakeNfcTag(maxSize = 10).tag, note, false) is NdefWriter.Result.TooLarge)
        // A tag that lists only NFC-A offers neither NDEF nor NDEF-formatable.
        assertEquals(NdefWriter.Result.NotNdef, writer.write(FakeNfcTag(ndefCapable = false).tag, note, false))
        assertTrue(writer.write(FakeNfcTag(present = false).tag, note, false) is NdefWriter.Result.TagLost)
        // A blank tag lists NDEF-formatable instead of NDEF. The write formats the tag and returns
        // the message's byte size. It reports madeReadOnly as false even though read-only was
        // asked for.
        val blank = FakeNfcTag(blank = true)
        assertEquals(NdefWriter.Result.Success(writer.buildMessage(note).toByteArray().size, false), writer.write(blank.tag, note, true))
        assertEquals(writer.buildMessage(note), blank.message)
        // On a writable NDEF tag with read-only requested, the tag is locked after the write. The
        // lock shows both in the result and on the fake.
        val locking = FakeNfcTag()
        assertEquals(true, (writer.write(locking.tag, note, true) as NdefWriter.Result.Success).madeReadOnly)
        assertTrue(locking.madeReadOnly)
    }

    @Test
    fun writeFailuresShowTheirText() {
        // Runs a single write through a new view model: set the note, arm, and dispatch the tag.
        // It then drains the main looper until a result string appears or five seconds pass.
        fun resultFor(tag: FakeNfcTag): String {
            val vm = NfcWriteViewModel()
            vm.setField1("x".repeat(40))
            vm.arm()
            vm.onTagDispatched(tag.tag)
            val deadline = System.currentTimeMillis() + 5_000
            while (vm.state.value.result == null && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
            // Every failure is flagged as an error and leaves the writer disarmed.
            assertTrue(vm.state.value.isError)
            assertFalse(vm.state.value.armed)
            return vm.state.value.result!!
        }
        assertEquals("This tag is read-only and cannot be written.", resultFor(FakeNfcTag(writable = false)))
        assertTrue(resultFor(FakeNfcTag(maxSize = 10)).startsWith("Payload too large: needs"))
        assertEquals("This tag cannot store NDEF data.", resultFor(FakeNfcTag(ndefCapable = false)))
        assertTrue(resultFor(FakeNfcTag(present = false)).startsWith("Tag left the field"))
    }
}
