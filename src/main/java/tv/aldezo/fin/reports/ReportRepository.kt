/*
 * Holds the latest saved NFC, BLE, door-lock and hidden-checklist results in state flows that
 * observers can collect, and merges them with caller-supplied capabilities, current Wi-Fi and an
 * HCE fingerprint into a Report. The save methods append or replace state, and clear resets all
 * four stores. buildReport reads each store's value once, when it is called, so anything saved
 * afterwards is not in that report. Sections are added in a fixed order, and each one appears only
 * when its source has data. includeRaw decides whether raw identifiers or redacted forms are
 * written.
 */
package tv.aldezo.fin.reports

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.aldezo.fin.ble.BleScanResultModel
import tv.aldezo.fin.core.capabilities.DeviceCapability
import tv.aldezo.fin.doorlock.DoorLockResult
import tv.aldezo.fin.nfc.NfcTagSummary
import tv.aldezo.fin.wifi.WifiNetworkSummary

/**
 * In-memory store of the saved scan and audit results that feed the report. Nothing here is
 * written to disk.
 */
class ReportRepository {
    /**
     * Each saveNfc appends, so repeated saves of the same tag are all kept; only clear empties
     * this list.
     */
    private val _savedNfc = MutableStateFlow<List<NfcTagSummary>>(emptyList())
    val savedNfc: StateFlow<List<NfcTagSummary>> = _savedNfc.asStateFlow()

    /**
     * Replaced wholesale by saveBle, unlike the NFC list, so only the most recent scan survives.
     */
    private val _savedBle = MutableStateFlow<List<BleScanResultModel>>(emptyList())
    val savedBle: StateFlow<List<BleScanResultModel>> = _savedBle.asStateFlow()

    /**
     * Null means no audit has been saved since construction or the last clear, and the report then
     * has no door lock section.
     */
    private val _doorLock = MutableStateFlow<DoorLockResult?>(null)
    val doorLock: StateFlow<DoorLockResult?> = _doorLock.asStateFlow()

    /** label → checked flag. */
    private val _hiddenChecklist = MutableStateFlow<List<Pair<String, Boolean>>>(emptyList())
    val hiddenChecklist: StateFlow<List<Pair<String, Boolean>>> = _hiddenChecklist.asStateFlow()

    /**
     * Assigns a new list instead of mutating the old one, so the flow sees a changed value and
     * emits it.
     */
    fun saveNfc(summary: NfcTagSummary) { _savedNfc.value = _savedNfc.value + summary }
    fun saveBle(devices: List<BleScanResultModel>) { _savedBle.value = devices }
    fun saveDoorLock(result: DoorLockResult) { _doorLock.value = result }
    fun saveHiddenChecklist(items: List<Pair<String, Boolean>>) { _hiddenChecklist.value = items }

    fun clear() {
        _savedNfc.value = emptyList()
        _savedBle.value = emptyList()
        _doorLock.value = null
        _hiddenChecklist.value = emptyList()
    }

    /**
     * Builds the report. Sensitive values are redacted unless [includeRaw] is true.
     */
    fun buildReport(
        generatedAtLabel: String,
        capabilities: List<DeviceCapability>,
        wifiCurrent: WifiNetworkSummary?,
        hceFingerprint: String?,
        includeRaw: Boolean,
    ): Report {
        // Sections appear in the order they are appended below, and each block adds one section or
        // none.
        val sections = mutableListOf<ReportSection>()

        if (capabilities.isNotEmpty()) {
            sections += ReportSection(
                heading = "Device capabilities",
                lines = capabilities.map { ReportLine(it.title, it.status.label) },
            )
        }

        // Tag numbers are 1-based positions in save order, so the second saved tag gives "Tag 2
        // id" and "Tag 2 tech". The NDEF line shows ndefType, "yes" when the tag is supported but
        // has no type, or "no" when it is unsupported. An empty record list shows a dash.
        _savedNfc.value.takeIf { it.isNotEmpty() }?.let { list ->
            sections += ReportSection(
                heading = "Saved NFC scans (${list.size})",
                lines = list.flatMapIndexed { i, s ->
                    listOfNotNull(
                        ReportLine("Tag ${i + 1} id", if (includeRaw) s.rawId else "${s.redactedId} ${s.idHash}", redacted = !includeRaw),
                        ReportLine("Tag ${i + 1} tech", s.technologies.joinToString(", ")),
                        ReportLine("Tag ${i + 1} NDEF", if (s.ndefSupported) s.ndefType ?: "yes" else "no"),
                        ReportLine("Tag ${i + 1} records", s.records.joinToString("; ") { it.summary }.ifEmpty { "—" }),
                    )
                },
            )
        }

        // This line is always flagged redacted, whatever includeRaw is.
        hceFingerprint?.let { fp ->
            sections += ReportSection(
                heading = "HCE demo",
                lines = listOf(
                    ReportLine("Toy credential", fp, redacted = true),
                ),
                notes = listOf("Learning credential only — no real secret is included."),
            )
        }

        _savedBle.value.takeIf { it.isNotEmpty() }?.let { list ->
            sections += ReportSection(
                heading = "BLE scan notes (${list.size})",
                lines = list.map {
                    // Only the address switches between raw and redacted; the name, signal and
                    // note are written either way.
                    val address = if (includeRaw) it.rawAddress else it.redactedAddress
                    ReportLine(
                        key = it.displayName,
                        value = buildString {
                            append(address)
                            // For example, rssi -67 gives "  -67 dBm (" followed by the signal
                            // label and ")". The note is appended only when it is not blank.
                            append("  ${it.rssi} dBm (${it.signal.label})")
                            if (it.userNote.isNotBlank()) append("  — ${it.userNote}")
                        },
                        redacted = !includeRaw,
                    )
                },
            )
        }

        wifiCurrent?.let { net ->
            sections += ReportSection(
                heading = "Wi-Fi (current connection)",
                lines = listOfNotNull(
                    ReportLine("SSID", net.displaySsid),
                    net.redactedBssid?.let { redacted ->
                        // The BSSID line only appears when a redacted form exists; raw replaces it when allowed.
                        val value = (if (includeRaw) net.rawBssid else null) ?: redacted
                        ReportLine("BSSID", value, redacted = !includeRaw)
                    },
                    net.rssiDbm?.let { ReportLine("Signal", "$it dBm") },
                    net.channel?.let { ReportLine("Channel", "$it (${net.band})") },
                    net.linkSpeedMbps?.let { ReportLine("Link speed", "$it Mbps") },
                ),
            )
        }

        // The digital explanation comes before the physical one in notes, and the recommendations
        // are passed through unchanged.
        _doorLock.value?.let { dl ->
            sections += ReportSection(
                heading = "Door lock self-audit",
                lines = listOf(
                    ReportLine("Digital risk", dl.digitalRisk.label),
                    ReportLine("Physical risk", dl.physicalRisk.label),
                ),
                notes = listOf(dl.digitalExplanation, dl.physicalExplanation),
                recommendations = dl.recommendations,
            )
        }

        // Each pair becomes one line, for example ("Camera lens", true) becomes key "Camera lens"
        // with value "checked".
        _hiddenChecklist.value.takeIf { it.isNotEmpty() }?.let { list ->
            sections += ReportSection(
                heading = "Hidden device checklist",
                lines = list.map { (label, checked) ->
                    ReportLine(label, if (checked) "checked" else "not checked")
                },
                notes = listOf(
                    "Inconclusive by design — weak signals are not proof of hidden devices.",
                ),
            )
        }

        // If no source had data, sections is an empty list and the report still builds.
        return Report(
            title = "Fin device & security report",
            generatedAtLabel = generatedAtLabel,
            includesRawIdentifiers = includeRaw,
            sections = sections,
        )
    }
}
