package tv.aldezo.fin.ble

import tv.aldezo.fin.core.redaction.IdentifierRedactor

/**
 * UI-facing model for a single advertisement.
 *
 * Holds the raw address; [redactedAddress] gives the redacted form.
 */
data class BleScanResultModel(
    val rawAddress: String,
    val name: String?,
    val rssi: Int,
    val serviceUuids: List<String>,
    val isConnectable: Boolean?,
    val userNote: String = "",
    /** How many advertisements from this address arrived during the scan. */
    val seenCount: Int = 1,
) {
    /**
     * Computed, not stored, so equals and the generated toString use rawAddress, not this.
     */
    val redactedAddress: String get() = IdentifierRedactor.redactBleAddress(rawAddress)
    val signal: SignalStrength get() = SignalStrength.fromRssi(rssi)
    /**
     * Whitespace-only names also get the placeholder.
     */
    val displayName: String get() = name?.takeUnless { it.isBlank() } ?: "(no name advertised)"
}
