/*
 * Tests the Wi-Fi screens and helpers. connected() gives Robolectric a current connection and
 * marks the active network as Wi-Fi, nearby() plants a fresh scan of three networks, and
 * locationOn() sets location services. Tests combine these helpers before launching the app or
 * before calling WifiDiagnosticsRepository. The pure rules for channels, security and signal
 * labels are checked last.
 */
package tv.aldezo.fin.wifi

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import tv.aldezo.fin.app
import tv.aldezo.fin.launchAccepted
import tv.aldezo.fin.scrollToText
import tv.aldezo.fin.tap
import tv.aldezo.fin.waitForText
import tv.aldezo.fin.wifi.WifiDiagnosticsRepository.ScanOutcome

@RunWith(AndroidJUnit4::class)
class WifiJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each use fetches the manager from the current application.
     */
    private val wifi get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /** The phone on a 5 GHz network at -58 dBm, as Android reports it. */
    private fun connected() {
        wifi.setWifiEnabled(true)
        val info = ShadowWifiInfo.newInstance()
        // Android reports the SSID wrapped in double quotes.
        shadowOf(info).setSSID("\"Home\"")
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff")
        shadowOf(info).setRssi(-58)
        // 5180 MHz is channel 36 in the 5 GHz band, and -58 dBm counts as a strong signal.
        shadowOf(info).setFrequency(5180)
        shadowOf(info).setLinkSpeed(433)
        shadowOf(wifi).setConnectionInfo(info)
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Marks the active network as using Wi-Fi transport. outcomesComeInTheirOrder skips this
        // helper and gets no current connection.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Android's last scan, made just now. */
    private fun nearby() {
        // ScanResult timestamps are in microseconds since boot, so stamping them with the current
        // time keeps the scan fresh.
        val now = SystemClock.elapsedRealtimeNanos() / 1000
        shadowOf(wifi).setScanResults(
            listOf(
                ShadowScanResult.newInstance("Cafe", "11:22:33:44:55:01", "[ESS]", -70, 5180),
                ShadowScanResult.newInstance("Home", "11:22:33:44:55:02", "[WPA2-PSK-CCMP][ESS]", -50, 5180),
                ShadowScanResult.newInstance("Attic", "11:22:33:44:55:03", "[SAE][ESS]", -85, 2437),
            ).onEach { it.timestamp = now },
        )
    }

    private fun locationOn(on: Boolean = true) =
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(on)

    @Test
    fun currentConnectionReadsInPlainWords() {
        connected()
        launchAccepted()
        compose.tap("Check my Wi-Fi")
        compose.waitForText("Strong signal")
        compose.tap("Details")
        compose.waitForText("Channel: 36 (5 GHz)")
        // Only the first and last octets of the BSSID are shown, in upper case.
        compose.waitForText("BSSID: AA:..:..:..:..:FF")
    }

    @Test
    fun nearbyNetworksListBySignalWithCongestionOrOfferThePermission() {
        connected()
        nearby()
        locationOn()
        val scenario = launchAccepted()
        compose.tap("Check my Wi-Fi")
        compose.tap("Check for nearby networks")
        // Without the permissions, the nearby list is replaced by a prompt to grant them.
        compose.waitForText("Grant precise location")

        // Granted in the system dialog; returning to the screen refreshes it.
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.ACCESS_FINE_LOCATION)
        // Moving the activity back to RESUMED makes the screen check again and show the scan.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        // Two of the three networks are on 5180 MHz, which is channel 36.
        compose.waitForText("5 GHz ch 36: 2 network(s)")
        // Cafe advertises only [ESS], so it is listed as open with a warning.
        compose.scrollToText("Open (no encryption) ⚠")
        val outcome = WifiDiagnosticsRepository(app).scanResults() as ScanOutcome.Available
        // Networks are sorted strongest first: Home at -50, Cafe at -70 and Attic at -85 dBm.
        assertEquals(listOf("Home", "Cafe", "Attic"), outcome.networks.map { it.displaySsid })
        assertFalse(outcome.stale)
    }

    @Test
    fun outcomesComeInTheirOrder() {
        val repo = WifiDiagnosticsRepository(app)
        wifi.setWifiEnabled(false)
        // Each check needs the previous one to pass. Wi-Fi being off wins even without
        // permissions, and a missing permission wins over location being off. Only then is
        // location checked.
        assertEquals(ScanOutcome.WifiDisabled, repo.scanResults())
        wifi.setWifiEnabled(true)
        locationOn(false)
        assertEquals(ScanOutcome.PermissionRequired, repo.scanResults())
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(ScanOutcome.LocationDisabled, repo.scanResults())
        locationOn()
        nearby()
        // Advancing the clock by 31 seconds makes the same scan count as stale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue((repo.scanResults() as ScanOutcome.Available).stale)
        assertNull(repo.currentConnection())
    }

    @Test
    fun channelsSecurityAndSignalRules() {
        // 2484 MHz is channel 14, and 5955 MHz is channel 1 in the 6 GHz band. 3000 MHz maps to no
        // channel.
        assertEquals(listOf(1, 13, 14, 36, 165, 1), listOf(2412, 2472, 2484, 5180, 5825, 5955).map { WifiChannels.channelFor(it) })
        assertNull(WifiChannels.channelFor(3000))
        assertEquals(listOf("2.4 GHz", "5 GHz", "6 GHz", "?"), listOf(2437, 5180, 6000, 900).map { WifiChannels.bandFor(it) })
        // SAE wins over WPA2-PSK, EAP means enterprise and RSN-PSK reads as WPA2. A network with
        // only [ESS] is open, and an empty string is unknown.
        assertEquals(
            listOf(WifiSecurity.WPA3, WifiSecurity.ENTERPRISE, WifiSecurity.WPA2, WifiSecurity.WPA, WifiSecurity.WEP, WifiSecurity.OPEN, WifiSecurity.UNKNOWN),
            listOf("[WPA2-PSK][SAE]", "[WPA2-EAP]", "[RSN-PSK]", "[WPA-PSK]", "[WEP]", "[ESS]", "").map { WifiSecurity.fromCapabilities(it) },
        )
        // -60 is still strong, -61 to -75 is usable and -76 is weak. 0 or null means the signal is
        // unavailable.
        assertEquals(
            listOf("Strong signal", "Usable signal", "Usable signal", "Weak signal", "Signal unavailable", "Signal unavailable"),
            listOf(-60, -61, -75, -76, 0, null).map { SignalExplanation.label(it) },
        )
    }
}
