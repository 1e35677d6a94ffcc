/*
 * Tests saved results, exports and redaction. The UI test saves an NFC scan and a door-lock audit,
 * toggles the raw-identifier switch and relaunches with the data kept. It then exports Markdown
 * and JSON through the share chooser, compares them with the exporters' output for a report
 * rebuilt with the same timestamp, and clears everything. The other tests call the exporters and
 * ReportRepository directly.
 */
package tv.aldezo.fin.reports

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import tv.aldezo.fin.app
import tv.aldezo.fin.doorlock.DoorLockAudit
import tv.aldezo.fin.doorlock.DoorLockRiskScorer
import tv.aldezo.fin.doorlock.YesNoUnknown
import tv.aldezo.fin.launchFin
import tv.aldezo.fin.launchAccepted
import tv.aldezo.fin.nfc.FakeNfcTag
import tv.aldezo.fin.nfc.NfcRepository
import tv.aldezo.fin.tap
import tv.aldezo.fin.waitForText

@RunWith(AndroidJUnit4::class)
class ReportsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The text of the file the last share put in the chooser. */
    private fun sharedFile(): Pair<Uri, String> {
        // The chooser intent wraps the send intent in EXTRA_INTENT. nextStartedActivity consumes
        // that intent, so each call reads the most recent share once.
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        return uri to app.contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) }
    }

    @Test
    fun savedResultsShowRedactedExportAndClear() {
        val scenario = launchAccepted("fin://report")
        val tag = NfcRepository().summarize(FakeNfcTag().tag, "salt")
        app.container.reportRepository.saveNfc(tag)
        app.container.reportRepository.saveDoorLock(DoorLockRiskScorer.score(DoorLockAudit(hasDeadbolt = YesNoUnknown.NO)))
        // The first toggle turns raw identifiers on, so the raw hex id appears.
        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        compose.waitForText("Tag 1 id: 04112233445566")
        compose.waitForText("Door lock self-audit")
        scenario.close()

        // The relaunch keeps stored data, and the raw-identifier setting survives with it.
        launchFin("fin://report", keepData = true)
        compose.waitForText("Tag 1 id: 04112233445566")
        // Turning the setting off shows the redacted id followed by its hash.
        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        compose.waitForText("Tag 1 id: ${tag.redactedId} ${tag.idHash}")

        compose.tap("Export Markdown")
        val (mdUri, markdown) = sharedFile()
        assertEquals("content", mdUri.scheme)
        // The third line of the Markdown holds the generation time between "_Generated: " and "_".
        // Reusing that time makes the rebuilt report comparable byte for byte.
        val generatedAt = markdown.lines()[2].removePrefix("_Generated: ").removeSuffix("_")
        // Raw identifiers are off at this point, so the report is built with includeRaw set to
        // false.
        val report = app.container.reportRepository.buildReport(
            generatedAt, app.container.capabilityRepository.probeAll(), app.container.wifiDiagnostics.currentConnection(), null, false,
        )
        assertEquals(MarkdownReportExporter.export(report), markdown)
        compose.tap("Export JSON")
        assertEquals(JsonReportExporter.export(report), sharedFile().second)

        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        compose.waitForText("Tag 1 id: 04112233445566")
        compose.tap("Clear all data")
        // Clearing removes the door-lock entry and the saved scans, and turns the raw-identifier
        // setting back off.
        compose.waitUntil(5_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Door lock", substring = true)).fetchSemanticsNodes().isEmpty() }
        assertTrue(app.container.reportRepository.savedNfc.value.isEmpty())
        assertFalse(runBlocking { app.container.preferences.includeRawInExports.first() })
    }

    @Test
    fun exportersEscapeAndKeepEmptyRules() {
        // A section with no lines counts as empty: Markdown shows a placeholder, and JSON lists no
        // sections.
        val empty = Report("T", "now", false, listOf(ReportSection("Nothing")))
        assertTrue(MarkdownReportExporter.export(empty).contains("_No data has been collected yet._"))
        assertEquals("{\"title\":\"T\",\"generatedAt\":\"now\",\"includesRawIdentifiers\":false,\"sections\":[]}", JsonReportExporter.export(empty))
        val report = Report(
            "T", "now", true,
            listOf(ReportSection("Empty"), ReportSection("A|B", listOf(ReportLine("k|1", "v\nw", redacted = true)), notes = listOf("say \"hi\"\t"))),
        )
        // In Markdown, a pipe in a table cell is escaped, a newline becomes a space, redacted
        // values get a lock and empty sections are left out. The text ends with exactly one
        // newline. JSON keeps pipes but escapes quotes, newlines and tabs.
        val markdown = MarkdownReportExporter.export(report)
        assertTrue(markdown.contains("INCLUDES raw identifiers"))
        assertTrue(markdown.contains("| k\\|1 | v w 🔒 |"))
        assertFalse(markdown.contains("## Empty"))
        assertTrue(markdown.endsWith("_\n") && !markdown.endsWith("\n\n"))
        assertEquals(
            "{\"title\":\"T\",\"generatedAt\":\"now\",\"includesRawIdentifiers\":true,\"sections\":[{\"heading\":\"A|B\"," +
                "\"lines\":[{\"key\":\"k|1\",\"value\":\"v\\nw\",\"redacted\":true}],\"notes\":[\"say \\\"hi\\\"\\t\"],\"recommendations\":[]}]}",
            JsonReportExporter.export(report),
        )
    }

    @Test
    fun reportRedactsUnlessRawIsIncluded() {
        val repo = ReportRepository()
        val tag = NfcRepository().summarize(FakeNfcTag().tag, "salt")
        repo.saveNfc(tag)
        // Without raw identifiers, the id line shows the redacted id and hash and is flagged as
        // redacted. With raw identifiers, it shows the plain hex id.
        val redacted = repo.buildReport("now", emptyList(), null, "fp:1", includeRaw = false)
        val idLine = redacted.sections.first().lines.first()
        assertEquals("${tag.redactedId} ${tag.idHash}", idLine.value)
        assertTrue(idLine.redacted)
        assertEquals("04112233445566", repo.buildReport("now", emptyList(), null, null, includeRaw = true).sections.first().lines.first().value)
        // With an empty capability list and no connection, no sections are added for either.
        assertEquals(listOf("Saved NFC scans (1)", "HCE demo"), redacted.sections.map { it.heading })
    }
}
