package tv.aldezo.fin.ui.qr

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.aldezo.fin.qr.QrEncoder
import tv.aldezo.fin.qr.QrPayloads

/**
 * State holder for the QR Lab. Two concerns share this view-model:
 *
 *  - **Generate**: a payload type (text / URL / Wi-Fi / vCard / Fin link), its input
 *    fields, and the rendered [UiState.bitmap]. Whether a Wi-Fi password is included is
 *    passed on from [UiState.includeWifiPassword]; [buildContent] decides the payload.
 *  - **Scan**: the first decoded [UiState.scanResult], kept until [clearScan] is called.
 */
class QrViewModel : ViewModel() {
    enum class Mode { GENERATE, SCAN }

    enum class GenType(val label: String) {
        TEXT("Text"), URL("URL"), WIFI("Wi-Fi"), CONTACT("Contact"), FIN_LINK("Fin link"),
    }

    data class UiState(
        val mode: Mode = Mode.SCAN,
        val genType: GenType = GenType.TEXT,
        val field1: String = "",
        val field2: String = "",
        val field3: String = "",
        /** Whether the Wi-Fi password should be included in the generated code. */
        val includeWifiPassword: Boolean = false,
        val bitmap: Bitmap? = null,
        val encodedContent: String? = null,
        val scanResult: String? = null,
        val error: String? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    fun setMode(m: Mode) {
        /**
         * Clearing error stops a message from one mode showing after a switch.
         */
        _state.value = _state.value.copy(mode = m, error = null)
    }

    fun setGenType(t: GenType) {
        // The old bitmap and payload belong to the previous type, so they are dropped. Field
        // values carry over and error is left as it is.
        _state.value = _state.value.copy(genType = t, bitmap = null, encodedContent = null)
    }

    /**
     * Field edits leave bitmap untouched, so the shown code reflects the last generate() until it
     * is called again.
     */
    fun setField1(v: String) {
        _state.value = _state.value.copy(field1 = v)
    }

    fun setField2(v: String) {
        _state.value = _state.value.copy(field2 = v)
    }

    fun setField3(v: String) {
        _state.value = _state.value.copy(field3 = v)
    }

    fun setIncludeWifiPassword(v: Boolean) {
        _state.value = _state.value.copy(includeWifiPassword = v)
    }

    /** True when generating now would embed a Wi-Fi password: Wi-Fi type, opted in, and a
     *  non-blank password. */
    fun willEmbedSecret(): Boolean = _state.value.genType == GenType.WIFI &&
        _state.value.includeWifiPassword &&
        _state.value.field2.isNotBlank()

    /** Builds the payload string for the current selection, or null if the required first
     *  field is blank. */
    fun buildContent(): String? {
        val s = _state.value
        // Every type needs a non-blank field1. For example, field1 = "  " returns null whatever
        // the other fields hold.
        return when (s.genType) {
            GenType.TEXT -> s.field1.takeIf { it.isNotBlank() }?.let { QrPayloads.text(it) }
            GenType.URL -> s.field1.takeIf { it.isNotBlank() }?.let { QrPayloads.url(it) }
            // Auth is fixed to WPA and hidden to false. field2 is passed even when the password is
            // not included.
            GenType.WIFI -> s.field1.takeIf { it.isNotBlank() }?.let {
                // Password inclusion follows the user's includeWifiPassword choice.
                QrPayloads.wifi(it, s.field2, auth = "WPA", hidden = false, includePassword = s.includeWifiPassword)
            }
            GenType.CONTACT -> s.field1.takeIf { it.isNotBlank() }?.let {
                // Blank optional fields become null, and the fourth argument is always null.
                QrPayloads.vcard(it, s.field2.takeIf { f -> f.isNotBlank() }, s.field3.takeIf { f -> f.isNotBlank() }, null)
            }
            GenType.FIN_LINK -> s.field1.takeIf { it.isNotBlank() }?.let { QrPayloads.finDeepLink(it) }
        }
    }

    /** Encodes the current payload into [UiState.bitmap], surfacing any encoder error in [UiState.error]. */
    fun generate() {
        val content = buildContent()
        if (content == null) {
            _state.value = _state.value.copy(bitmap = null, error = "Fill in the required field first.")
            return
        }
        try {
            val bmp = QrEncoder.encode(content)
            _state.value = _state.value.copy(bitmap = bmp, encodedContent = content, error = null)
        } catch (error: Exception) {
            _state.value = _state.value.copy(bitmap = null, error = "Could not encode: ${error.message}")
        }
    }

    /** Records the first decoded camera result until the consumer clears it. */
    fun onScanned(value: String) {
        // Once a result is held, later scans are ignored, including repeats of the same code,
        // until clearScan.
        if (_state.value.scanResult != null) return
        _state.value = _state.value.copy(scanResult = value)
    }

    /** Clears the previous decoded result so the scanner can accept another code. */
    fun clearScan() {
        _state.value = _state.value.copy(scanResult = null)
    }
}
