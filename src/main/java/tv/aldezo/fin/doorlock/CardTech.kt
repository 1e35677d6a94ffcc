/*
 * Lists door-credential card technologies, each with a display label and a legacyWeak flag;
 * UNKNOWN and NONE are not flagged.
 */
package tv.aldezo.fin.doorlock

enum class CardTech(val label: String, val legacyWeak: Boolean) {
    PROX_125KHZ("125 kHz prox", true),
    MIFARE_CLASSIC("MIFARE Classic (13.56 MHz)", true),
    DESFIRE("MIFARE DESFire (13.56 MHz)", false),
    SEOS("HID Seos", false),
    HID_GENERIC("HID (unspecified)", true),             // Unknown underlying tech, assume legacy-risk
    OTHER_1356("Other 13.56 MHz", false),               // Unknown HF card
    UNKNOWN("Unknown", false),
    NONE("No cards/fobs", false)
}
