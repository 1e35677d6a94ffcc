/*
 * Lock types an audit can name, each with a display label; DoorLockRiskScorer branches only on
 * MECHANICAL_KEY.
 */
package tv.aldezo.fin.doorlock

enum class LockKind(val label: String) {
    MECHANICAL_KEY("Mechanical key"),
    KEYPAD("Keypad / PIN"),
    NFC_RFID_CARD("NFC / RFID card"),
    PHONE_CREDENTIAL("Phone credential"),
    APP_UNLOCK("App unlock"),
    SMART_DEADBOLT("Smart deadbolt"),
    MIXED_UNKNOWN("Mixed / unknown"),
}
