package tv.aldezo.fin.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.location.LocationManagerCompat
import tv.aldezo.fin.core.permissions.PermissionGate

/**
 * Thin wrapper around the pieces of state that decide whether a scan can actually start.
 *
 * No side effects: this class never requests permissions or prompts the user, it only reports.
 */
class BlePermissionHelper(private val context: Context) {

    /**
     * Looked up on every access, not cached; null when the service is unavailable or the device
     * has no adapter.
     */
    private val adapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    /** Runtime permissions needed for a BLE scan on this API level. */
    fun requiredPermissions(): Array<String> = PermissionGate.bleScanPermissions()

    fun permissionsGranted(): Boolean = PermissionGate.bleScanGranted(context)

    /**
     * Needs both the LE feature flag and an adapter, so LE reported without an adapter counts as
     * unsupported.
     */
    fun bluetoothSupported(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && adapter != null

    /**
     * Whether the adapter is present and switched on. A missing permission makes `isEnabled` throw
     * SecurityException, which is reported as false.
     */
    fun bluetoothEnabled(): Boolean =
        try {
            // A null adapter does not equal true, so it reads as disabled.
            adapter?.isEnabled == true
        } catch (_: SecurityException) {
            false
        }

    /** Before API 31, location services must be on to scan; from S this is always true. */
    fun locationEnabled(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            true
        } else {
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            // A missing LocationManager reads as disabled, which blocks scanning before S.
            lm?.let { LocationManagerCompat.isLocationEnabled(it) } ?: false
        }

    /** Everything that must hold before a scan call is safe to make. */
    fun readyToScan(): Boolean =
        bluetoothSupported() && permissionsGranted() && bluetoothEnabled() && locationEnabled()
}
