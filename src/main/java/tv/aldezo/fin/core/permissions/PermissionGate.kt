package tv.aldezo.fin.core.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * The runtime permissions each radio task needs on this API level, and whether they are granted.
 * It only reports; requesting is left to the screens.
 */
object PermissionGate {

    /** From Android 12 scanning needs the Bluetooth permissions; before, precise location. */
    fun bleScanPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }

    fun bleScanGranted(context: Context): Boolean = allGranted(context, bleScanPermissions())

    /** Android's last Wi-Fi scan needs precise location, and from Android 13 nearby Wi-Fi too. */
    fun wifiScanPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }

    fun nearbyWifiGranted(context: Context): Boolean = allGranted(context, wifiScanPermissions())

    private fun allGranted(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
