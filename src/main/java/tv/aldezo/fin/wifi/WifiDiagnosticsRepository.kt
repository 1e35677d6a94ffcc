/*
 * Reads connected-network details and cached scan results through WifiManager and
 * ConnectivityManager. Failures become null or a ScanOutcome case instead of throwing. scanResults
 * tests its preconditions in a fixed order: manager present, Wi-Fi on, permission, location on.
 * The first failing test decides the outcome. Available results are sorted strongest first and
 * counted per band and channel by computeCongestion. Their age comes from the newest scan
 * timestamp.
 */
package tv.aldezo.fin.wifi

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.SystemClock
import androidx.core.location.LocationManagerCompat
import tv.aldezo.fin.core.permissions.PermissionGate

/**
 * Read-only Wi-Fi facts that Android permits apps to see. Scan results are
 * only read from the system, never triggered here.
 */
class WifiDiagnosticsRepository(private val context: Context) {
    private val wifiManager = context.applicationContext
        .getSystemService(Context.WIFI_SERVICE) as? WifiManager
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    fun currentConnection(): WifiNetworkSummary? = try {
        val manager = wifiManager
        val network = connectivity?.activeNetwork
        val transports = network?.let { connectivity?.getNetworkCapabilities(it) }
        // Returns null unless Wi-Fi is enabled and the active network has the Wi-Fi transport. No
        // active network or no capabilities also gives null.
        if (manager == null || !manager.isWifiEnabled || transports?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) != true) {
            null
        } else {
            @Suppress("DEPRECATION")
            val info = manager.connectionInfo
            if (info == null) null else {
                // Out-of-range values become null: RSSI must lie in -126..-1, and frequency and
                // link speed must be positive. Quotes around the SSID are stripped, and security
                // is always UNKNOWN here.
                @Suppress("DEPRECATION")
                WifiNetworkSummary(
                    ssid = info.ssid?.trim('"'),
                    rawBssid = info.bssid,
                    rssiDbm = info.rssi.takeIf { it in -126..-1 },
                    frequencyMhz = info.frequency.takeIf { it > 0 },
                    linkSpeedMbps = info.linkSpeed.takeIf { it > 0 },
                    security = WifiSecurity.UNKNOWN,
                    isCurrent = true,
                )
            }
        }
    } catch (e: SecurityException) {
        null
    } catch (e: IllegalStateException) {
        null
    }

    /**
     * Reads the latest cached scan results once Wi-Fi, the nearby-Wi-Fi
     * permission and location services all allow it.
     */
    fun scanResults(): ScanOutcome {
        val manager = wifiManager ?: return ScanOutcome.Unsupported
        if (!manager.isWifiEnabled) return ScanOutcome.WifiDisabled
        if (!PermissionGate.nearbyWifiGranted(context)) return ScanOutcome.PermissionRequired
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (locationManager == null || !LocationManagerCompat.isLocationEnabled(locationManager)) return ScanOutcome.LocationDisabled
        return try {
            val raw = manager.scanResults ?: emptyList()
            // A null rssiDbm sorts last because it compares as Int.MIN_VALUE.
            val networks = raw.map {
                WifiNetworkSummary(
                    ssid = it.SSID,
                    rawBssid = it.BSSID,
                    rssiDbm = it.level,
                    frequencyMhz = it.frequency,
                    linkSpeedMbps = null,
                    security = WifiSecurity.fromCapabilities(it.capabilities),
                )
            }.sortedByDescending { it.rssiDbm ?: Int.MIN_VALUE }
            // An empty list or a non-positive newest timestamp leaves the age null, which makes
            // Available.stale true.
            val newest = raw.maxOfOrNull { it.timestamp }?.takeIf { it > 0 }
            // Scan timestamps are microseconds since boot.
            val ageSeconds = newest?.let {
                ((SystemClock.elapsedRealtimeNanos() / 1000L) - it).coerceAtLeast(0L) / 1_000_000L
            }
            // Example: clock at 100_000_000 µs and newest at 95_000_000 µs gives 5_000_000 /
            // 1_000_000 = 5 seconds. A timestamp ahead of the clock gives 0.
            ScanOutcome.Available(networks, computeCongestion(networks), ageSeconds)
        } catch (e: SecurityException) {
            // A SecurityException here is still reported as a missing permission, even though the
            // gate check passed.
            ScanOutcome.PermissionRequired
        } catch (e: IllegalStateException) {
            ScanOutcome.Unavailable
        }
    }

    /** Counts the given networks per band and channel. */
    internal fun computeCongestion(networks: List<WifiNetworkSummary>): List<ChannelLoad> =
        networks.mapNotNull { network -> network.channel?.let { (network.band ?: "?") to it } }
            .groupingBy { it }
            .eachCount()
            .map { (key, count) -> ChannelLoad(key.first, key.second, count) }
            .sortedWith(compareBy({ it.band }, { it.channel }))

    /**
     * Networks without a channel are skipped, and a missing band is counted under "?". Two
     * networks on the same band and channel 6 give one entry with count 2. Entries sort by band
     * text, then channel.
     */
    data class ChannelLoad(val band: String, val channel: Int, val count: Int)

    sealed interface ScanOutcome {
        data object NotRequested : ScanOutcome
        data class Available(
            val networks: List<WifiNetworkSummary>,
            val congestion: List<ChannelLoad>,
            val newestAgeSeconds: Long? = null,
        ) : ScanOutcome {
            /**
             * An unknown age, or one above 30 seconds, counts as stale; exactly 30 seconds is
             * fresh.
             */
            val stale: Boolean get() = newestAgeSeconds == null || newestAgeSeconds > 30L
        }
        data object PermissionRequired : ScanOutcome
        data object WifiDisabled : ScanOutcome
        data object LocationDisabled : ScanOutcome
        data object Unsupported : ScanOutcome
        data object Unavailable : ScanOutcome
    }
}
