package tv.aldezo.fin.ui.nfc

import android.nfc.Tag
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.aldezo.fin.nfc.NdefWriter
import tv.aldezo.fin.nfc.NfcWriteRequest
import java.util.concurrent.atomic.AtomicBoolean

/**
 * UI state for the NFC write form.
 *
 * Encapsulates the form selection + the tag write flow:
 *
 *   1. User selects a payload type.
 *   2. Form fields adapt to the selected type.
 *   3. [arm] enables writing; the next [onTagDispatched] performs the write.
 *   4. On success/failure, a result message lands on the UI.
 */
class NfcWriteViewModel : ViewModel() {

    enum class PayloadType(val label: String) {
        TEXT("Text note"),
        URL("URL"),
        VCARD("Contact"),
        WIFI("Wi-Fi note"),
        JSON("JSON note"),
        DEEPLINK("Fin deep link"),
    }

    data class UiState(
        val type: PayloadType = PayloadType.TEXT,
        val field1: String = "",   // Primary field - body / url / full name / ssid / json / uri
        val field2: String = "",   // Secondary - phone / security
        val field3: String = "",   // Tertiary - email
        val makeReadOnly: Boolean = false,
        val armed: Boolean = false,
        val result: String? = null,
        val isError: Boolean = false,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    private val writer = NdefWriter()
    /** True while a write runs, so a tag dispatched again meanwhile starts no second write. */
    private val writing = AtomicBoolean(false)

    /**
     * Builds a fresh state rather than copying, so fields typed for one payload type never leak
     * into another type's request; armed and result are cleared too.
     */
    fun setType(t: PayloadType) { _state.value = UiState(type = t) } // reset other fields
    fun setField1(v: String) { _state.value = _state.value.copy(field1 = v) }
    fun setField2(v: String) { _state.value = _state.value.copy(field2 = v) }
    fun setField3(v: String) { _state.value = _state.value.copy(field3 = v) }
    fun setMakeReadOnly(v: Boolean) { _state.value = _state.value.copy(makeReadOnly = v) }

    /** Build the [NfcWriteRequest] for the current UI state, or `null`
     * if the required fields are blank. Used by [previewText], [arm]
     * and [onTagDispatched]. */
    fun buildRequest(): NfcWriteRequest? {
        val s = _state.value
        return when (s.type) {
            PayloadType.TEXT -> s.field1.takeIf { it.isNotBlank() }?.let { NfcWriteRequest.TextNote(it) }
            PayloadType.URL -> s.field1.takeIf { it.isNotBlank() }?.let { NfcWriteRequest.Url(it) }
            // Phone and email become null when blank, so only the full name is mandatory for a
            // contact.
            PayloadType.VCARD -> s.field1.takeIf { it.isNotBlank() }?.let {
                NfcWriteRequest.VCard(
                    name = it,
                    phone = s.field2.takeIf { v -> v.isNotBlank() },
                    email = s.field3.takeIf { v -> v.isNotBlank() },
                )
            }
            // The note is passed through as typed, even when blank; only the SSID is required.
            PayloadType.WIFI -> s.field1.takeIf { it.isNotBlank() }?.let {
                NfcWriteRequest.WifiNote(ssid = it, note = s.field2)
            }
            PayloadType.JSON -> s.field1.takeIf { it.isNotBlank() }?.let { NfcWriteRequest.JsonNote(it) }
            PayloadType.DEEPLINK -> s.field1.takeIf { it.isNotBlank() }?.let { NfcWriteRequest.FinDeepLink(it) }
        }
    }

    /** Human-friendly preview of what will be written, drawn from
     * [buildRequest]. Surfaced beneath the form so the user knows
     * exactly what they're committing to the tag. */
    fun previewText(): String {
        // Returns the hint instead of a description whenever the required field is blank.
        val req = buildRequest() ?: return "Fill in the fields above to preview the payload."
        return req.describe()
    }

    /** Arms the writer if the form builds a valid request, clearing any
     * previous result; the next [onTagDispatched] performs the write. */
    fun arm() {
        // A blank required field leaves the state untouched, so the writer can never be armed with
        // nothing to write.
        if (buildRequest() == null) return
        // Clearing the result hides the previous write's message while waiting for the next tag.
        _state.value = _state.value.copy(armed = true, result = null)
    }

    fun disarm() {
        _state.value = _state.value.copy(armed = false)
    }

    /**
     * Writes the current request to [tag] when [UiState.armed] is true.
     * Runs on the IO dispatcher (NDEF write blocks on tag I/O), then
     * disarms and records the result into the state so the UI can
     * display it.
     */
    fun onTagDispatched(tag: Tag) {
        // A tag dispatched while disarmed is ignored; without this, any tag touched to the device
        // would be overwritten.
        if (!_state.value.armed) return
        val request = buildRequest() ?: return
        // Armed stays true until the write ends; the flag lets only the first dispatch through.
        if (!writing.compareAndSet(false, true)) return
        val makeReadOnly = _state.value.makeReadOnly
        // The request and read-only flag are captured before launching, so edits to the form while
        // the write runs do not change what reaches this tag.
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                writer.write(tag, request, makeReadOnly = makeReadOnly)
            }
            val (message, isError) = when (result) {
                is NdefWriter.Result.Success -> {
                    // The permanent read-only note is shown only when the writer reports it
                    // actually locked the tag, not merely when it was requested.
                    val roNote = if (result.madeReadOnly) " Tag is now permanently read-only." else ""
                    "Wrote ${result.bytesWritten} bytes.$roNote" to false
                }
                is NdefWriter.Result.TooLarge ->
                    "Payload too large: needs ${result.needed} bytes, tag holds ${result.capacity}." to true
                NdefWriter.Result.ReadOnly ->
                    "This tag is read-only and cannot be written." to true
                NdefWriter.Result.NotNdef ->
                    "This tag cannot store NDEF data." to true
                is NdefWriter.Result.TagLost ->
                    "Tag left the field: ${result.message}" to true
                is NdefWriter.Result.Failed ->
                    result.message to true
            }
            // Disarming after every outcome, success or error, means one arm covers exactly one
            // write attempt; a second tag needs a fresh arm.
            _state.value = _state.value.copy(armed = false, result = message, isError = isError)
            writing.set(false)
        }
    }
}
