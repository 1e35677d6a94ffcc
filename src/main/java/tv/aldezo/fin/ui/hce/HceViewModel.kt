package tv.aldezo.fin.ui.hce

import android.content.Context
import android.content.pm.PackageManager
import android.nfc.Tag
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.aldezo.fin.AppContainer
import tv.aldezo.fin.hce.FinReaderClient
import tv.aldezo.fin.hce.ToyCredentialStore
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Drives the Toy Credential screen.
 *
 * Two modes on one screen:
 *   - CARD: rotate/reset the emulated credential and show its fingerprint.
 *   - READER: once armed, onTagDispatched(tag) runs the exchange on-device
 *     and records its transcript.
 */
class HceViewModel(
  container: AppContainer,
  context: Context,
) : ViewModel() {

  /**
   * For factories that only hold the container; uses its app context.
   */
  constructor(container: AppContainer) : this(container, container.appContext)

  data class UiState(
    val hceSupported: Boolean = false,
    val fingerprint: String = "",
    val readerArmed: Boolean = false,
    val transcript: List<FinReaderClient.Step> = emptyList(),
    val status: String = "",
  )

  private val store = container.toyCredentialStore
  private val reader = FinReaderClient()
  /** True while an exchange runs, so a re-tap meanwhile starts no second one on the reader. */
  private val exchanging = AtomicBoolean(false)
  /**
   * Read once here; a device's system features stay the same while the app runs.
   */
  private val hceSupported =
    context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)

  private val _state = MutableStateFlow(UiState())
  val state: StateFlow<UiState> = _state.asStateFlow()

  init {
    // Seeds the support flag and fingerprint so the first collected state is not the empty
    // default.
    refresh()
  }

  /** Re-derive card state (also called on entry). */
  fun refresh() {
    _state.value =
      _state.value.copy(
        hceSupported = hceSupported,
        fingerprint = store.fingerprint(),
      )
  }

  fun rotate() {
    store.rotate()
    // Re-read after rotating so the screen shows the new credential's fingerprint.
    _state.value = _state.value.copy(fingerprint = store.fingerprint(), status = "Toy credential rotated — fingerprint changed.")
  }

  fun reset() {
    store.reset()
    _state.value = _state.value.copy(fingerprint = store.fingerprint(), status = "Toy credential cleared.")
  }

  fun setReaderArmed(armed: Boolean) {
    _state.value = _state.value.copy(
      readerArmed = armed,
      status = if (armed) "Reader armed — tap this phone to another running Fin's HCE card." else "",
    )
  }

  /** A tag was dispatched; ignored unless the reader is armed. */
  fun onTagDispatched(tag: Tag) {
    // Tags that arrive while the reader is disarmed are dropped, so only explicit arming starts an
    // exchange.
    if (!_state.value.readerArmed || !exchanging.compareAndSet(false, true)) return
    viewModelScope.launch {
      // runExchange runs on the IO dispatcher, keeping the tag exchange off the main thread.
      val steps = withContext(Dispatchers.IO) { reader.runExchange(tag) }
      // Disarms after one exchange. The new transcript replaces any earlier one, and copy() reads
      // the current state, so fields changed meanwhile are kept.
      _state.value = _state.value.copy(readerArmed = false, transcript = steps, status = "Exchange complete.")
      exchanging.set(false)
    }
  }
}
