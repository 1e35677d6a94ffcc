/*
 * Holds the reports screen state, meaning the raw-data flag and the latest built report, and
 * exposes it as a read-only StateFlow. On creation it collects the stored raw-export preference.
 * Each emitted value is copied into state and the report is rebuilt, so setIncludeRaw only writes
 * the preference and the refresh happens in that collector. rebuild gathers capability probes, the
 * current Wi-Fi connection and a credential fingerprint, and the exporters render the current
 * report as Markdown or JSON.
 */
package tv.aldezo.fin.ui.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.reports.JsonReportExporter
import tv.aldezo.fin.reports.MarkdownReportExporter
import tv.aldezo.fin.reports.Report

class ReportsViewModel(private val container: AppContainer) : ViewModel() {

    data class UiState(
        val includeRaw: Boolean = false,
        val report: Report? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            container.preferences.includeRawInExports.collect { value ->
                _state.value = _state.value.copy(includeRaw = value)
                // rebuild reads includeRaw from state, so the copy above must happen first.
                rebuild()
            }
        }
    }

    fun setIncludeRaw(include: Boolean) {
        viewModelScope.launch { container.preferences.setIncludeRawInExports(include) }
    }

    fun rebuild() {
        val generatedAt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
        // The fingerprint argument is null when the credential store does not exist.
        val report = container.reportRepository.buildReport(
            generatedAt,
            container.capabilityRepository.probeAll(),
            container.wifiDiagnostics.currentConnection(),
            container.toyCredentialStore
                .takeIf { it.exists() }
                ?.fingerprint(),
            _state.value.includeRaw,
        )
        _state.value = _state.value.copy(report = report)
    }

    /**
     * Returns an empty string while no report has been built.
     */
    fun markdown(): String = _state.value.report?.let { MarkdownReportExporter.export(it) }.orEmpty()

    fun json(): String = _state.value.report?.let { JsonReportExporter.export(it) }.orEmpty()

    fun clearAllData() {
        container.reportRepository.clear()
        // Reset the raw opt-in, then rebuild the report.
        viewModelScope.launch {
            // rebuild runs here even if the flag was already false.
            container.preferences.setIncludeRawInExports(false)
            rebuild()
        }
    }
}
