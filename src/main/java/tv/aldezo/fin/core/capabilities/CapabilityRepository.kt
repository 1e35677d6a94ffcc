/*
 * Probes package-manager features, default sensors, NFC adapter state, runtime-permission checks
 * and the power manager, and turns each result into a DeviceCapability. probeAll builds a new list
 * on every call, in the fixed order of its add calls, and gets each status from CapabilityMapper.
 * Some probe results feed more than one entry: the NFC hardware and enabled flags drive both the
 * NFC and HCE entries, and the BLE scan permission drives both the BLE and nearby-devices entries.
 * The only state held between calls is the context and the sensor manager.
 */
package tv.aldezo.fin.core.capabilities

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.nfc.NfcAdapter
import android.os.Build
import android.os.PowerManager

import androidx.core.content.ContextCompat

import tv.aldezo.fin.core.permissions.PermissionGate

/**
 * Device capability repository.
 *
 * Reads documented public APIs only (package manager features, NFC adapter
 * state, sensors, and runtime-permission status) to describe what the device
 * supports.
 */
class CapabilityRepository(private val appContext: Context) {
    /**
     * A getter, so the package manager is read from the context on every access instead of being
     * stored.
     */
    private val pm get() = appContext.packageManager
    /**
     * This is fetched once at construction. The as? cast yields null instead of throwing when the
     * service is missing or has another type, and hasSensor then reports false for every sensor
     * type.
     */
    private val sensorManager = appContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

    fun hasFeature(name: String): Boolean = pm.hasSystemFeature(name)
    /**
     * Returns false both when there is no sensor manager and when no default sensor exists for the
     * type.
     */
    private fun hasSensor(type: Int): Boolean = sensorManager?.getDefaultSensor(type) != null
    private fun permission(name: String): Boolean =
        ContextCompat.checkSelfPermission(appContext, name) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * NfcAdapter.getDefaultAdapter returns null on devices without NFC.
     */
    fun nfcAdapter(): NfcAdapter? = NfcAdapter.getDefaultAdapter(appContext)

    fun probeAll(): List<DeviceCapability> = buildList {
        // NFC — phones only have 13.56 MHz NFC; no 125 kHz prox or sub-GHz radios.
        val nfcHw = hasFeature(PackageManager.FEATURE_NFC)
        val nfcAdapter = nfcAdapter()
        // This is null when there is no adapter. A null enabled value skips the Disabled check in
        // the mapper, so the NFC status then depends on nfcHw alone.
        val nfcOn = nfcAdapter?.isEnabled
        add(
            DeviceCapability(
                CapabilityId.NFC,
                "NFC",
                CapabilityMapper.map(nfcHw, nfcOn),
                when {
                    // These branches test in the same order as CapabilityMapper.map: hardware
                    // first, then the enabled state.
                    !nfcHw -> "This device has no NFC radio."
                    nfcOn == false -> "NFC hardware is present but turned off in Settings."
                    else -> "NFC is on. Tag reading and writing are available in the foreground."
                },
                note = "Phones use 13.56 MHz NFC only — no 125 kHz prox or sub-GHz radios.",
            ),
        )
        // HCE counts as present only when both the HCE and NFC features exist, and it takes its
        // enabled state from the NFC adapter. Turning NFC off therefore makes HCE Disabled. When
        // either feature is missing, null is passed and the result is Unsupported.
        val hceHw = hasFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)
        add(
            DeviceCapability(
                CapabilityId.NFC_HCE,
                "Host Card Emulation",
                CapabilityMapper.map(hceHw && nfcHw, if (hceHw && nfcHw) nfcOn else null),
                if (hceHw) "Your phone can emulate a card via a service. Fin uses this only for a toy demo AID."
                else "This device does not support Host Card Emulation.",
            ),
        )

        // The camera permission is checked only when a camera exists. Without one the permission
        // is null and the status is Unsupported.
        val camHw = hasFeature(PackageManager.FEATURE_CAMERA_ANY)
        add(
            DeviceCapability(
                CapabilityId.CAMERA,
                "Camera",
                CapabilityMapper.map(camHw, permissionGranted = if (camHw) permission(Manifest.permission.CAMERA) else null),
                if (camHw) "Used for QR scanning and the lens-reflection helper." else "No camera detected.",
            ),
        )

        val btClassic = hasFeature(PackageManager.FEATURE_BLUETOOTH)
        val ble = hasFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        // This is read once and reused for both the BLE entry and the nearby-devices permission
        // entry.
        val bleScanPermOk = PermissionGate.bleScanGranted(appContext)
        // Only presence is passed, so classic Bluetooth can be only Available or Unsupported.
        add(
            DeviceCapability(
                CapabilityId.BLUETOOTH,
                "Bluetooth",
                CapabilityMapper.map(btClassic),
                if (btClassic) "Bluetooth radio present." else "No Bluetooth radio.",
            ),
        )
        add(
            DeviceCapability(
                CapabilityId.BLE,
                "Bluetooth LE scanning",
                CapabilityMapper.map(ble, permissionGranted = if (ble) bleScanPermOk else null),
                if (ble) "Short, user-triggered BLE scans are available." else "Bluetooth Low Energy is not supported.",
                note = "Scans are time-limited and never run in the background.",
            ),
        )

        // Because limited=true, Wi-Fi hardware that is present maps to Limited and never to
        // Available; without hardware it maps to Unsupported.
        val wifiHw = hasFeature(PackageManager.FEATURE_WIFI)
        add(
            DeviceCapability(
                CapabilityId.WIFI,
                "Wi-Fi diagnostics",
                CapabilityMapper.map(wifiHw, limited = true),
                if (wifiHw) "Connection info is available; scan results are permission- and rate-limited by Android." else "No Wi-Fi hardware.",
                note = "Android throttles Wi-Fi scans and may require location/nearby permissions.",
            ),
        )
        // TIRAMISU is API 33, and this flag decides how the nearby Wi-Fi entry is built.
        val android13 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        // The status comes from the permission result alone, whatever the hardware. Only the
        // detail text depends on the API level: S is API 31.
        add(
            DeviceCapability(
                CapabilityId.NEARBY_DEVICES_PERMISSION,
                "Nearby devices permission",
                CapabilityMapper.mapPermission(bleScanPermOk),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    "Android 12+ uses BLUETOOTH_SCAN for nearby device discovery."
                } else {
                    "Pre-Android 12 uses location permission for BLE scans."
                },
            ),
        )
        // Below API 33 the status is always Limited and no permission is checked.
        add(
            DeviceCapability(
                CapabilityId.NEARBY_WIFI_PERMISSION,
                "Nearby Wi-Fi permission",
                if (android13) CapabilityMapper.mapPermission(
                    PermissionGate.nearbyWifiGranted(appContext),
                ) else CapabilityStatus.Limited,
                if (android13) "Android 13+ exposes NEARBY_WIFI_DEVICES for scan access without location."
                else "Below Android 13 this is covered by location permission.",
            ),
        )
        // Only fine location is checked. Because a non-null Boolean is passed, the result is
        // Available or RequiresPermission, never Unknown.
        add(
            DeviceCapability(
                CapabilityId.LOCATION_PERMISSION,
                "Location permission",
                CapabilityMapper.mapPermission(permission(Manifest.permission.ACCESS_FINE_LOCATION)),
                "Only needed on older Android versions to read BLE/Wi-Fi scan results.",
            ),
        )

        // Sensors are detected through SensorManager default sensors, not through package-manager
        // features.
        val magHw = hasSensor(Sensor.TYPE_MAGNETIC_FIELD)
        add(
            DeviceCapability(
                CapabilityId.MAGNETOMETER,
                "Magnetometer",
                CapabilityMapper.map(magHw),
                "Used by the hidden-device awareness magnetic-field reading.",
                note = "Magnetic anomalies are not proof of hidden electronics.",
            ),
        )
        add(
            DeviceCapability(
                CapabilityId.ACCELEROMETER,
                "Accelerometer",
                CapabilityMapper.map(hasSensor(Sensor.TYPE_ACCELEROMETER)),
                "Motion sensing.",
            ),
        )
        add(
            DeviceCapability(
                CapabilityId.GYROSCOPE,
                "Gyroscope",
                CapabilityMapper.map(hasSensor(Sensor.TYPE_GYROSCOPE)),
                "Rotation sensing.",
            ),
        )

        val irHw = hasFeature(PackageManager.FEATURE_CONSUMER_IR)
        add(
            DeviceCapability(
                CapabilityId.CONSUMER_IR,
                "Consumer IR emitter",
                CapabilityMapper.map(irHw),
                if (irHw) "This device has an IR blaster." else "No IR emitter (most phones lack one).",
            ),
        )

        // At API 29 and above this counts as present even without the fingerprint feature. With
        // limited=true, an API 28 device without fingerprint is Unsupported, while any device at
        // API 30 is Limited.
        val biometric = hasFeature(PackageManager.FEATURE_FINGERPRINT) ||
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        add(
            DeviceCapability(
                CapabilityId.BIOMETRIC,
                "Biometric",
                CapabilityMapper.map(biometric, limited = true),
                "Informational — Fin does not gate tools behind biometrics.",
            ),
        )

        // The status on this entry is always Limited. batteryOpt only picks the detail text, and
        // it is null when the power service cannot be obtained.
        val pmService = appContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
        val batteryOpt = pmService?.isIgnoringBatteryOptimizations(appContext.packageName)
        add(
            DeviceCapability(
                CapabilityId.BATTERY_OPTIMIZATION,
                "Battery optimization",
                CapabilityStatus.Limited,
                when (batteryOpt) {
                    true -> "Fin is exempt from battery optimization (not required for any feature)."
                    false -> "Fin is under standard battery optimization. That's fine — all tools are foreground."
                    null -> "Battery optimization state unknown."
                },
                note = "Fin never needs background execution.",
            ),
        )
    }
}
