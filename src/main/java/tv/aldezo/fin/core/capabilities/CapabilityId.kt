/*
 * Keys for the 15 capabilities; CapabilityRepository.probeAll adds exactly one entry for each key.
 */
package tv.aldezo.fin.core.capabilities

enum class CapabilityId {
    NFC,
    NFC_HCE,
    CAMERA,
    BLUETOOTH,
    BLE,
    WIFI,
    LOCATION_PERMISSION,
    NEARBY_DEVICES_PERMISSION,
    NEARBY_WIFI_PERMISSION,
    MAGNETOMETER,
    ACCELEROMETER,
    GYROSCOPE,
    CONSUMER_IR,
    BIOMETRIC,
    BATTERY_OPTIMIZATION,
}
