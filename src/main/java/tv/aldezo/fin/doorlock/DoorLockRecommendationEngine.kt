/*
 * Turns one filled-in DoorLockAudit into an ordered list of advice strings in a single pass. Each
 * checked field is compared with the values that signal a gap, and the matching sentence is
 * appended. Output follows code order: credentials first, then physical hardening, then
 * surroundings. No state is kept between calls.
 */
package tv.aldezo.fin.doorlock

/**
 * Turns raw audit answers into plain-language recommendations.
 * UNKNOWN answers are skipped.
 */
object DoorLockRecommendationEngine {

    /**
     * A default audit, with every answer UNKNOWN, yields an empty list. With hasDeadbolt = NO and
     * sharedPins = YES it yields two items, with the PIN advice first because credentials are
     * checked before hardware.
     */
    fun recommend(a: DoorLockAudit): List<String> {
        val out = mutableListOf<String>()

        // --- 1. Credentials & lock mechanism ---
        when (a.cardTech) {
            CardTech.PROX_125KHZ -> out += "Replace 125 kHz proximity cards — they can be cloned in seconds. Move to encrypted 13.56 MHz (DESFire EV2/EV3 or Seos)."
            CardTech.MIFARE_CLASSIC -> out += "Migrate off MIFARE Classic; its encryption is broken. Prefer DESFire or Seos."
            CardTech.HID_GENERIC -> out += "Confirm your HID card format. If it's a legacy prox format, upgrade to an encrypted credential."
            else -> Unit
        }
        // This check is independent of cardTech, so PROX_125KHZ plus NO here gives two overlapping
        // credential items.
        if (a.usesEncryptedCredentials == YesNoUnknown.NO) {
            out += "Use encrypted credentials so cards can't be copied by reading them."
        }
        if (a.canRevokeLostCredentials == YesNoUnknown.NO) {
            out += "Choose a system where you can revoke a lost card or phone immediately."
        }
        if (a.guestCredentialsTimeLimited == YesNoUnknown.NO) {
            out += "Set guest credentials to expire automatically; disable stale guest access."
        }
        if (a.hasAuditLogs == YesNoUnknown.NO) {
            out += "Enable audit logs so you can see who unlocked the door and when."
        }
        // Most yes/no questions flag a gap on NO, but sharedPins, spareKeyHiddenOutside and
        // tailgatingRisk flag on YES, where YES is the risky answer.
        if (a.sharedPins == YesNoUnknown.YES) {
            out += "Give each person a unique PIN instead of sharing one — shared PINs remove accountability."
        }

        // --- 2. Physical security ---
        if (a.hasDeadbolt == YesNoUnknown.NO) {
            out += "Add a deadbolt. A latch alone is easy to slip or force."
        }
        if (a.reinforcedStrikePlate == YesNoUnknown.NO) {
            out += "Install a reinforced strike plate to resist kick-ins."
        }
        if (a.threeInchScrews == YesNoUnknown.NO) {
            out += "Replace strike-plate screws with 3-inch screws that bite into the wall stud."
        }
        // Only HOLLOW triggers this item; any other door core adds nothing.
        if (a.doorCore == DoorCore.HOLLOW) {
            out += "Consider a solid-core or metal exterior door; hollow-core doors can be punched through."
        }

        // --- 3. Environment & human factors ---
        // nearbyWindows produces no recommendation
        if (a.exteriorLighting == YesNoUnknown.NO) {
            out += "Improve exterior lighting (motion-activated) to remove hiding spots."
        }
        if (a.hasCamera == YesNoUnknown.NO) {
            out += "Add a visible camera or video doorbell for deterrence and evidence."
        }
        if (a.spareKeyHiddenOutside == YesNoUnknown.YES) {
            out += "Stop hiding a spare key outside; use a trusted neighbor or a quality lockbox instead."
        }
        if (a.tailgatingRisk == YesNoUnknown.YES) {
            out += "Address tailgating: make sure shared doors fully close and don't let people follow you in."
        }

        // The mutable list is returned through its read-only List type and may be empty.
        return out
    }
}
