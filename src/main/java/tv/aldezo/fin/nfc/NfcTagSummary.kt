/*
 * Holds what was read from an NFC tag and renders it as a multi-line text report for display.
 * toRedactedSummary always writes the header, identifier, technologies and NDEF status, then adds
 * capacity, writability and numbered record lines only when that data is present.
 */
package tv.aldezo.fin.nfc

/**
 * Redacted summary of an NFC tag, suitable for display in the UI. NDEF
 * record payloads are summarised, not rendered.
 */
data class NfcTagSummary(
    val technologies: List<String>,
    val ndefSupported: Boolean,
    val ndefType: String?,
    val records: List<NfcRecordModel>,
    val maxSizeBytes: Int?,
    val currentSizeBytes: Int?,
    val writable: Boolean?,
    val canMakeReadOnly: Boolean?,
    val redactedId: String,
    val rawId: String,
    val idHash: String
) {
    val recordCount: Int get() = records.size

    fun toRedactedSummary(): String {
        // The final trimEnd drops the newline left by the last appendLine.
        return buildString {
            appendLine("NFC tag summary")
            // Only redactedId and idHash appear here; rawId is not printed.
            appendLine("Identifier: $redactedId  $idHash")
            // An empty technology list prints "unknown" instead of a blank field.
            appendLine("Technologies: ${technologies.joinToString(", ")
                .ifEmpty { "unknown" }}")
            appendLine(
                "NDEF: ${if (ndefSupported) {
                    ndefType ?: "supported"
                } else {
                    "not supported"
                }}"
            )
            if (maxSizeBytes != null) {
                // This line depends only on maxSizeBytes; a missing current size shows as "?",
                // e.g. "Capacity: ? / 137 bytes".
                appendLine("Capacity: ${currentSizeBytes ?: "?"} / $maxSizeBytes bytes")
            }
            when (writable) {
                true -> appendLine("Writable: yes")
                false -> appendLine("Writable: no (read-only)")
                // An unknown writability leaves the line out entirely.
                null -> Unit
            }
            if (records.isNotEmpty()) {
                appendLine("Records (${records.size}):")
                records.forEachIndexed { index, model ->
                    appendLine("  ${index + 1}. ${model.kindLabel}: ${model.summary}")
                }
            }
        }.trimEnd()
    }
}
