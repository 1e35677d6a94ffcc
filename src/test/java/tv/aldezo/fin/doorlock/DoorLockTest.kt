/*
 * Covers the door lock checklist at two levels. Through the screen, it answers questions,
 * computes, saves and resets the risk. Directly, it gives the scorer and the recommendation engine
 * hand-built audits. The scorer gives a digital and a physical level, each Unknown until an answer
 * counts toward it. The engine gives one line of advice per weak answer.
 */
package tv.aldezo.fin.doorlock

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import tv.aldezo.fin.app
import tv.aldezo.fin.launchAccepted
import tv.aldezo.fin.tap
import tv.aldezo.fin.waitForText
import tv.aldezo.fin.doorlock.YesNoUnknown.NO
import tv.aldezo.fin.doorlock.YesNoUnknown.YES

@RunWith(AndroidJUnit4::class)
class DoorLockTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Each question's row has its question text as its test tag, so an option such as No is
     * matched only inside that row.
     */
    private fun answer(question: String, option: String) {
        // The chips scroll sideways inside the scrolling page: bring the row, then the chip, into view.
        compose.onNode(hasTestTag(question)).performScrollTo()
        compose.onNode(hasText(option) and hasAnyAncestor(hasTestTag(question))).performScrollTo().performClick()
    }

    @Test
    fun checklistScoresTheLockAndSavesTheResult() {
        launchAccepted()
        compose.tap("More")
        compose.tap("Door lock checklist")
        // With nothing answered, both levels are Unknown rather than Low.
        compose.tap("Compute risk")
        compose.waitForText("Digital risk: Unknown")
        compose.waitForText("Physical risk: Unknown")
        answer("What kind of lock is it?", "NFC / RFID card")
        answer("Which card technology?", "MIFARE Classic (13.56 MHz)")
        answer("Does it keep audit logs?", "No")
        answer("Is there a deadbolt?", "No")
        answer("Is the strike plate reinforced?", "No")
        // These answers score both levels High.
        compose.tap("Compute risk")
        compose.waitForText("Digital risk: High")
        compose.waitForText("Physical risk: High")
        compose.waitForText("MIFARE Classic has well-known cryptographic breaks.")
        compose.waitForText("Add a deadbolt.")
        compose.tap("Save to report")
        assertEquals(RiskLevel.HIGH, app.container.reportRepository.doorLock.value!!.digitalRisk)
        compose.tap("Reset")
        // Reset clears the computed result as well as the answers.
        assertTrue(compose.onAllNodes(hasText("Digital risk", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun scorerThresholdsAndInvertedControls() {
        fun score(audit: DoorLockAudit) = DoorLockRiskScorer.score(audit).let { it.digitalRisk to it.physicalRisk }
        // A mechanical key alone rates digital Low and leaves physical Unknown.
        assertEquals(RiskLevel.LOW to RiskLevel.UNKNOWN, score(DoorLockAudit(lockKind = LockKind.MECHANICAL_KEY)))
        // Saying the lock also uses cards or fobs takes digital back to Unknown.
        assertEquals(RiskLevel.UNKNOWN to RiskLevel.UNKNOWN, score(DoorLockAudit(lockKind = LockKind.MECHANICAL_KEY, usesCardsOrFobs = YES)))
        // Digital: 2 is Medium, 4 is High; physical: 2 is Medium, 5 is High.
        assertEquals(RiskLevel.MEDIUM, score(DoorLockAudit(canRevokeLostCredentials = NO)).first)
        // Missing audit logs alone stay below the Medium threshold; with a 125 kHz card added, the
        // score reaches High.
        assertEquals(RiskLevel.LOW, score(DoorLockAudit(hasAuditLogs = NO)).first)
        assertEquals(RiskLevel.HIGH, score(DoorLockAudit(cardTech = CardTech.PROX_125KHZ, hasAuditLogs = NO)).first)
        assertEquals(RiskLevel.LOW, score(DoorLockAudit(cardTech = CardTech.DESFIRE, hasAuditLogs = YES)).first)
        // A hollow core with a deadbolt is Medium; no deadbolt together with no reinforced strike
        // plate reaches High.
        assertEquals(RiskLevel.MEDIUM, score(DoorLockAudit(doorCore = DoorCore.HOLLOW, hasDeadbolt = YES)).second)
        assertEquals(RiskLevel.HIGH, score(DoorLockAudit(hasDeadbolt = NO, reinforcedStrikePlate = NO)).second)
        // YES raises risk for shared PINs, a hidden spare key and tailgating.
        assertEquals(RiskLevel.LOW, score(DoorLockAudit(sharedPins = YES)).first)
        assertEquals(RiskLevel.MEDIUM, score(DoorLockAudit(sharedPins = YES, hasAuditLogs = NO)).first)
        assertEquals(RiskLevel.HIGH, score(DoorLockAudit(spareKeyHiddenOutside = YES, tailgatingRisk = YES, hasDeadbolt = NO)).second)
        // NO to those is not counted as assessed.
        assertEquals(RiskLevel.UNKNOWN, score(DoorLockAudit(spareKeyHiddenOutside = NO, tailgatingRisk = NO)).second)
    }

    @Test
    fun engineRecommendsForEachWeakness() {
        // An audit with no answers gives no advice.
        assertEquals(emptyList<String>(), DoorLockRecommendationEngine.recommend(DoorLockAudit()))
        val all = DoorLockRecommendationEngine.recommend(
            DoorLockAudit(
                cardTech = CardTech.HID_GENERIC, usesEncryptedCredentials = NO, canRevokeLostCredentials = NO,
                guestCredentialsTimeLimited = NO, hasAuditLogs = NO, sharedPins = YES, hasDeadbolt = NO,
                reinforcedStrikePlate = NO, threeInchScrews = NO, doorCore = DoorCore.HOLLOW, exteriorLighting = NO,
                hasCamera = NO, spareKeyHiddenOutside = YES, tailgatingRisk = YES,
            ),
        )
        // Fourteen weak answers give fourteen lines, and the card technology's line comes first.
        assertEquals(14, all.size)
        assertTrue(all.first().startsWith("Confirm your HID card format."))
        // With MIFARE Classic, the migration advice is the only line; NO to shared PINs adds none.
        assertEquals(
            listOf("Migrate off MIFARE Classic; its encryption is broken. Prefer DESFire or Seos."),
            DoorLockRecommendationEngine.recommend(DoorLockAudit(cardTech = CardTech.MIFARE_CLASSIC, sharedPins = NO)),
        )
    }
}
