/*
 * Reports whether Wi-Fi scanning can run, taking permission checks from PermissionGate and support
 * and on/off state from the system WifiManager.
 */
package tv.aldezo.fin.wifi

import android.content.Context
import android.net.wifi.WifiManager
import tv.aldezo.fin.core.permissions.PermissionGate

/**
 * Wraps permission state for Wi-Fi operations.
 */
class WifiPermissionHelper(private val context: Context) {

    /** Manifest permissions required for Wi-Fi scanning. */
    fun requiredScanPermissions(): Array<String> = PermissionGate.wifiScanPermissions()

    fun scanPermissionsGranted(): Boolean = PermissionGate.nearbyWifiGranted(context)

    /**
     * Fetched again on every read; null when the system has no Wi-Fi service.
     */
    private val wifiManager: WifiManager?
        get() = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager

    fun wifiSupported(): Boolean = wifiManager != null

    /**
     * Also false when the manager is null.
     */
    fun wifiEnabled(): Boolean = wifiManager?.isWifiEnabled == true
}
