package tv.aldezo.fin.wifi

import tv.aldezo.fin.core.redaction.IdentifierRedactor

/**
 * A single observed Wi-Fi access point, raw but already coarsely categorised so the UI
 * can render plain-language findings without re-deriving protocol semantics.
 *
 * The BSSID is exposed in redacted form through [IdentifierRedactor]; SSIDs are shown
 * as-is.
 */
data class WifiNetworkSummary(
    val ssid: String?,
    val rawBssid: String?,
    val rssiDbm: Int?,
    val frequencyMhz: Int?,
    val linkSpeedMbps: Int?,
    val security: WifiSecurity,
    val isCurrent: Boolean = false,
) {
    /**
     * Null when no BSSID was observed; the raw value is never exposed by this property.
     */
    val redactedBssid: String?
        get() = rawBssid?.let { IdentifierRedactor.redactWifiBssid(it) }

    /**
     * Band and channel are both null when the frequency is unknown, and are recomputed on every
     * read.
     */
    val band: String?
        get() = frequencyMhz?.let(WifiChannels::bandFor)

    val channel: Int?
        get() = frequencyMhz?.let(WifiChannels::channelFor)

    /**
     * Blank or "<unknown ssid>" values are presented as a generic label so
     * reports don't look corrupted.
     */
    val displaySsid: String
        get() = ssid?.takeIf { it.isNotBlank() && it != "<unknown ssid>" } ?: "(hidden / unknown)"
}
