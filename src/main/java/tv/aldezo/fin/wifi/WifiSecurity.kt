package tv.aldezo.fin.wifi

/**
 * Coarse classification of how an AP encrypts its payload, parsed from the `capabilities`
 * string returned by [android.net.wifi.ScanResult]: open / WEP / WPA1 / WPA2 / WPA3 /
 * enterprise.
 */
enum class WifiSecurity(val label: String, val weak: Boolean) {
    /**
     * OPEN is only chosen when no cipher token is found but "ESS" is present.
     */
    OPEN("Open (no encryption)", weak = true),
    WEP("WEP (broken)", weak = true),
    WPA("WPA (legacy)", weak = true),
    WPA2("WPA2", weak = false),
    WPA3("WPA3", weak = false),
    ENTERPRISE("Enterprise (802.1x)", weak = false),
    UNKNOWN("Unknown", weak = false),
    ;

    companion object {
        fun fromCapabilities(caps: String?): WifiSecurity {
            // A missing capabilities string is reported as UNKNOWN, which is not flagged weak.
            if (caps == null) return UNKNOWN
            val up = caps.uppercase()
            // Order matters: a WPA3 transition network also advertises RSN, and an enterprise
            // network advertises WPA2, so the stronger or more specific tokens must be tested
            // first.
            return when {
                "WPA3" in up || "SAE" in up -> WPA3
                "EAP" in up -> ENTERPRISE
                "WPA2" in up || "RSN" in up -> WPA2
                "WPA" in up -> WPA
                "WEP" in up -> WEP
                "ESS" in up -> OPEN
                else -> UNKNOWN
            }
        }
    }
}
