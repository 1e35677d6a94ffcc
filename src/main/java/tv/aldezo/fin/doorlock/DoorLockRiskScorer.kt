/*
 * Turns a completed audit into two separate risk ratings plus recommendations. Both score
 * functions work the same way: each weak answer adds an integer weight to a running total, and
 * each known answer counts as assessed. The total is then mapped to a level using thresholds that
 * differ per dimension, and a dimension with nothing assessed reports UNKNOWN instead of a level.
 * Every weakness adds one sentence, and those sentences are joined into that dimension's
 * explanation. The object holds no state, so calls are independent.
 */
package tv.aldezo.fin.doorlock

/** Scores a completed [DoorLockAudit] into an explainable [DoorLockResult]. */
object DoorLockRiskScorer {

    fun score(audit: DoorLockAudit): DoorLockResult {
        val digital = scoreDigital(audit)
        val physical = scorePhysical(audit)
        // The recommendation engine receives only the audit, never the levels computed here.
        return DoorLockResult(
            digitalRisk = digital.level,
            physicalRisk = physical.level,
            digitalExplanation = digital.explanation,
            physicalExplanation = physical.explanation,
            recommendations = DoorLockRecommendationEngine.recommend(audit),
        )
    }

    /**
     * Lets each dimension scorer return its level and its explanation together as one value.
     */
    private data class Dimension(val level: RiskLevel, val explanation: String)

    /**
     * Each control adds its weakness only for an explicit NO; YES counts as
     * assessed but adds no risk; UNKNOWN is ignored. If nothing was assessed
     * the result is UNKNOWN rather than a risk level.
     */
    private fun scoreDigital(a: DoorLockAudit): Dimension {
        // For a pure mechanical-key lock with no contact credentials, the digital
        // access layer does not exist — there is no credential to clone or revoke.
        if (a.lockKind == LockKind.MECHANICAL_KEY &&
            a.usesCardsOrFobs != YesNoUnknown.YES
        ) {
            // This early return skips every card and control answer, so a mechanical lock whose
            // fob answer is NO or UNKNOWN scores LOW even if, for example,
            // canRevokeLostCredentials is NO.
            return Dimension(
                RiskLevel.LOW,
                "A mechanical-key lock has essentially no digital attack surface. " +
                    "Its security is physical.",
            )
        }

        /**
         * risk is the weighted sum of weaknesses, and assessed counts known answers; assessed only
         * separates "nothing known" from "known and fine".
         */
        var risk = 0
        var assessed = 0
        val findings = mutableListOf<String>()

        when (a.cardTech) {
            CardTech.PROX_125KHZ -> {
                risk += 3; assessed++
                findings += "125 kHz proximity cards are trivially cloneable."
            }
            CardTech.MIFARE_CLASSIC -> {
                risk += 3; assessed++
                findings += "MIFARE Classic has well-known cryptographic breaks."
            }
            CardTech.HID_GENERIC -> {
                risk += 2; assessed++
                findings += "Unspecified HID may be a legacy weak format."
            }
            CardTech.DESFIRE, CardTech.SEOS -> {
                assessed++
                findings += "DESFire/Seos use modern encryption — a strong choice."
            }
            // This adds weight but no finding, so if it is the only weakness the total is 1, which
            // gives LOW with the good-practice sentence.
            CardTech.OTHER_1356 -> { risk += 1; assessed++ }
            CardTech.NONE -> assessed++ // does not raise digital risk
            CardTech.UNKNOWN -> Unit
        }

        /**
         * A local function that captures and mutates risk, assessed and findings, so all four
         * calls below add to the same totals.
         */
        fun control(value: YesNoUnknown, weight: Int, noReason: String) {
            when (value) {
                YesNoUnknown.NO -> { risk += weight; assessed++; findings += noReason }
                YesNoUnknown.YES -> assessed++
                YesNoUnknown.UNKNOWN -> Unit
            }
        }
        control(a.canRevokeLostCredentials, 2, "Lost cards/phones cannot be revoked.")
        control(a.usesEncryptedCredentials, 2, "Credentials are not encrypted.")
        control(a.guestCredentialsTimeLimited, 1, "Guest credentials are not time-limited.")
        control(a.hasAuditLogs, 1, "No audit logs to detect misuse.")

        /**
         * Here YES is the weak answer, and a NO answer is not counted as assessed.
         */
        if (a.sharedPins == YesNoUnknown.YES) {
            risk += 1; assessed++
            findings += "Shared PINs remove accountability."
        }

        if (assessed == 0) {
            return Dimension(RiskLevel.UNKNOWN,
                "Not enough digital details were provided to assess risk.")
        }
        /**
         * PROX_125KHZ (3) plus unencrypted credentials (2) gives 5, which is HIGH; MIFARE_CLASSIC
         * alone gives 3, which is MEDIUM.
         */
        val level = when {
            risk >= 4 -> RiskLevel.HIGH
            risk >= 2 -> RiskLevel.MEDIUM
            else -> RiskLevel.LOW
        }
        /**
         * The fallback sentence is used only when no finding was recorded, which can happen at LOW
         * or with no weakness at all.
         */
        val text = findings.ifEmpty {
            listOf("The digital controls you described follow current good practice.")
        }
        return Dimension(level, text.joinToString(" "))
    }

    private fun scorePhysical(a: DoorLockAudit): Dimension {
        var risk = 0
        var assessed = 0
        val findings = mutableListOf<String>()

        // This is a separate copy of the digital helper and captures this function's own counters.
        fun control(value: YesNoUnknown, weight: Int, reason: String) {
            when (value) {
                YesNoUnknown.NO -> { risk += weight; assessed++; findings += reason }
                YesNoUnknown.YES -> assessed++
                YesNoUnknown.UNKNOWN -> Unit
            }
        }
        control(a.hasDeadbolt, 3, "No deadbolt — the latch alone is easy to defeat.")
        control(a.reinforcedStrikePlate, 2, "Strike plate is not reinforced.")
        control(a.threeInchScrews, 1, "Short screws let the frame be kicked in.")
        control(a.exteriorLighting, 1, "Poor exterior lighting helps intruders stay unseen.")
        control(a.hasCamera, 1, "No camera/doorbell camera for deterrence or evidence.")

        when (a.doorCore) {
            DoorCore.HOLLOW -> { risk += 2; assessed++
                findings += "A hollow-core door can be punched through." }
            DoorCore.SOLID -> assessed++
            DoorCore.UNKNOWN -> Unit
        }

        // YES is the weak answer here; a NO answer adds nothing and is not counted as assessed.
        if (a.spareKeyHiddenOutside == YesNoUnknown.YES) {
            risk += 2; assessed++
            findings += "A hidden outdoor spare key is a common, easily-found weakness."
        }
        if (a.tailgatingRisk == YesNoUnknown.YES) {
            risk += 1; assessed++
            findings += "Tailgating lets people follow through shared entries."
        }

        if (assessed == 0) {
            return Dimension(RiskLevel.UNKNOWN,
                "Not enough physical details were provided to assess risk.")
        }
        // HIGH needs 5 here, against 4 for digital; no deadbolt (3) plus a hollow core (2) gives
        // 5, which is HIGH, while no deadbolt alone gives 3, which is MEDIUM.
        val level = when {
            risk >= 5 -> RiskLevel.HIGH
            risk >= 2 -> RiskLevel.MEDIUM
            else -> RiskLevel.LOW
        }
        val text = findings.ifEmpty {
            listOf("The physical measures you described are solid.")
        }
        return Dimension(level, text.joinToString(" "))
    }
}
