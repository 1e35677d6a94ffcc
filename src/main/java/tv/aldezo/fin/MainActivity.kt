/*
 * Hosts the whole Compose UI in one Activity and feeds it two inputs. NFC reader mode reaches
 * composables as a NfcReaderBridge through a composition local. Deep links from the launch intent
 * or later intents are held as observable state until the UI reports them consumed. Reader mode is
 * switched off in onPause and on again in onResume while a UI callback is registered.
 */
package tv.aldezo.fin

import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import tv.aldezo.fin.nfc.NfcReaderController
import tv.aldezo.fin.ui.FinApp
import tv.aldezo.fin.ui.LocalNfcReaderBridge
import tv.aldezo.fin.ui.NfcReaderBridge
import tv.aldezo.fin.ui.theme.FinTheme

/**
 * Single Activity. Der NFC-Reader wird über NfcReaderController gesteuert;
 * das erkannte Tag fließt per NfcReaderBridge in die UI.
 */
class MainActivity : ComponentActivity() {

    /**
     * Read on each access rather than cached; FinApplication sets it in its onCreate, which runs
     * before any Activity is created.
     */
    private val container: AppContainer get() = (application as FinApplication).container
    private val readerController: NfcReaderController by lazy {
        // getDefaultAdapter returns null on devices without NFC, and the controller receives that
        // null as is.
        NfcReaderController(NfcAdapter.getDefaultAdapter(this))
    }
    /**
     * Non-null means the UI has started reading; onPause and onResume use it to decide whether
     * reader mode should be on.
     */
    private var tagCallback: ((Tag) -> Unit)? = null
    /**
     * Compose state, so a value set in onNewIntent recomposes FinApp with the new start target.
     */
    private var pendingDeepLink by mutableStateOf<String?>(null)

    private val nfcBridge = object : NfcReaderBridge {
        override val available: Boolean get() = readerController.available
        override val enabled: Boolean get() = readerController.enabled
        override fun start(onTag: (Tag) -> Unit) {
            tagCallback = onTag
            // The lambda reads tagCallback when a tag arrives, so a tag delivered after stop has
            // cleared it is dropped.
            readerController.enable(this@MainActivity) { tag -> tagCallback?.invoke(tag) }
        }
        override fun stop() {
            // Cleared first so that a later onResume does not turn reader mode back on.
            tagCallback = null
            readerController.disable(this@MainActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Only the launch intent is handled here; intents arriving while the Activity exists come
        // through onNewIntent.
        pendingDeepLink = parseDeepLink(intent)
        setContent {
            FinTheme {
                CompositionLocalProvider(LocalNfcReaderBridge provides nfcBridge) {
                    FinApp(
                        container = container,
                        startDeepLink = pendingDeepLink,
                        onDeepLinkConsumed = { pendingDeepLink = null },
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // An intent without a recognised link leaves any pending deep link in place rather than
        // clearing it.
        parseDeepLink(intent)?.let { pendingDeepLink = it }
    }

    override fun onPause() {
        super.onPause()
        // Reader mode is disabled while paused. tagCallback is kept, so the UI still counts as
        // started, and onResume turns reader mode back on for it.
        if (tagCallback != null) readerController.disable(this)
    }

    override fun onResume() {
        super.onResume()
        if (tagCallback != null) readerController.enable(this) { tag -> tagCallback?.invoke(tag) }
    }

    /**
     * Übersetzt App Links / den fin://-Fallback in ein internes Navigationsziel:
     *  - https://…/learn/<sprache>  und  fin://learn/<sprache> -> "learn/<sprache>"
     *  - https://…/report-viewer     und  fin://report         -> "reports"
     * Alles andere -> null (kein Deep-Link).
     */
    private fun parseDeepLink(intent: Intent?): String? {
        val uri = intent?.data ?: return null
        return when (uri.scheme) {
            "https" -> {
                val segments = uri.pathSegments
                when (segments.firstOrNull()) {
                    "learn" -> segments.getOrNull(1)?.let { "learn/$it" }
                    // Ein https-Report-Link führt nur zur Report-Übersicht.
                    "report-viewer" -> "reports"
                    else -> null
                }
            }
            "fin" -> when (uri.host) {
                "learn" -> uri.lastPathSegment?.let { "learn/$it" }
                "report" -> "reports"
                else -> null
            }
            else -> null
        }
    }
}
