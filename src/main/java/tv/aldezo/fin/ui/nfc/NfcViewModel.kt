/*
 * Holds the NFC screen's state and turns reader events into state changes. A dispatched tag is
 * summarized on the IO dispatcher with the latest redaction salt. The result, or an error message,
 * is then copied into the state. The summary can afterwards be saved to a report or cleared. Every
 * change replaces the value of the one StateFlow the UI observes.
 */
package tv.aldezo.fin.ui.nfc

import android.nfc.Tag
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.nfc.NfcRepository
import tv.aldezo.fin.nfc.NfcTagSummary
import tv.aldezo.fin.reports.ReportRepository

class NfcViewModel(container: AppContainer) : ViewModel() {

    private val repo = container.nfcRepository
    private val reports = container.reportRepository

    data class UiState(
        val scanning: Boolean = false,
        val summary: NfcTagSummary? = null,
        val revealRaw: Boolean = false,
        val status: String = "Hold an NFC tag to the back of your phone.",
        val saved: Boolean = false,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    @Volatile
    private var salt: String = ""

    init {
        viewModelScope.launch {
            container.preferences.redactionSalt.collect { salt = it }
        }
    }

    fun onScanningChanged(scanning: Boolean) {
        _state.value = _state.value.copy(
            scanning = scanning,
            status = if (scanning) "Reader active — hold a tag near the phone."
            else "Reader off.",
        )
    }

    fun onTagDispatched(tag: Tag) {
        // Read the tag off the main thread.
        viewModelScope.launch {
            try {
                // The salt is read when this block runs, so a tag read before the preferences flow
                // first emits uses the initial value.
                val s = withContext(Dispatchers.IO) { repo.summarize(tag, salt) }
                // A new summary resets saved, so each tag can be saved on its own.
                _state.value = _state.value.copy(
                    summary = s,
                    status = "Tag read.",
                    saved = false,
                )
            } catch (_: IOException) {
                // The summary and saved flag stay as they were, so a previously read tag remains
                // shown.
                _state.value = _state.value.copy(
                    status = "The tag moved before it could be read. " +
                        "Hold it against the phone and try again.",
                )
            } catch (_: SecurityException) {
                _state.value = _state.value.copy(
                    status = "Android could not read this tag. Check NFC settings and try again.",
                )
            }
        }
    }

    fun toggleReveal() {
        _state.value = _state.value.copy(revealRaw = !_state.value.revealRaw)
    }

    fun saveToReport() {
        // With no summary, this does nothing, not even a status change.
        val summary = _state.value.summary ?: return
        reports.saveNfc(summary)
        _state.value = _state.value.copy(
            status = "Saved to report.",
            saved = true,
        )
    }

    fun clear() {
        // Scanning and revealRaw keep their current values.
        _state.value = _state.value.copy(
            summary = null,
            status = "Hold an NFC tag to the back of your phone.",
            saved = false,
        )
    }
}
