package tv.aldezo.fin.ble

enum class SignalStrength(val label: String) {
    Strong("Strong / very close"),
    Medium("Medium"),
    Weak("Weak / far"),
    VeryWeak("Very weak"),
    ;

    companion object {
        /**
         * Map a raw RSSI (dBm) reading to a bucketed signal strength.
         */
        fun fromRssi(rssi: Int): SignalStrength = when {
            // Checks run from strongest down, so each bucket's lower bound is inclusive: -60 is
            // Strong, -61 Medium, -90 Weak, -91 VeryWeak.
            rssi >= -60 -> Strong
            rssi >= -75 -> Medium
            rssi >= -90 -> Weak
            else -> VeryWeak
        }
    }
}
