/*
 * Checks the privacy-check and capability screens and the rules behind them. The magnetometer test
 * registers a sensor with Robolectric's SensorManager before launch, waits for the screen to
 * listen, then feeds readings and expects their magnitude in microtesla. The capability tests flip
 * system features, permissions and NFC state, and read the status CapabilityRepository reports for
 * each probe. CapabilityMapper is also tested directly with plain inputs.
 */
package tv.aldezo.fin.privacy

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.shadows.SensorBuilder
import tv.aldezo.fin.app
import tv.aldezo.fin.core.capabilities.CapabilityId
import tv.aldezo.fin.core.capabilities.CapabilityMapper
import tv.aldezo.fin.core.capabilities.CapabilityRepository
import tv.aldezo.fin.core.capabilities.CapabilityStatus
import tv.aldezo.fin.enableNfc
import tv.aldezo.fin.launchAccepted
import tv.aldezo.fin.scrollToText
import tv.aldezo.fin.tap
import tv.aldezo.fin.waitForText

@RunWith(AndroidJUnit4::class)
class PrivacyAndCapabilitiesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun magnetometerReadingsShowAndTheChecklistIsSaved() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val magnetometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_MAGNETIC_FIELD).build()
        // The sensor must be added before launch, otherwise the screen shows its no-magnetometer
        // message as in the next test.
        shadowOf(sensors).addSensor(magnetometer)
        launchAccepted()
        compose.tap("More")
        compose.tap("Privacy checks")
        // Events sent before a listener is registered would reach no one, so the test waits for
        // one.
        compose.waitUntil(5_000) { shadowOf(sensors).hasListener(null, magnetometer) || shadowOf(sensors).listeners.isNotEmpty() }
        for (values in listOf(floatArrayOf(30f, 40f, 0f), floatArrayOf(0f, 0f, 20f))) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(values).build())
            // The screen shows the field strength sqrt(x² + y² + z²) to one decimal place. For
            // example, 30, 40, 0 gives 50.0 µT, and 0, 0, 20 gives 20.0 µT.
            compose.waitForText("%.1f µT".format(values.map { it * it }.sum().let { Math.sqrt(it.toDouble()) }))
        }
        // Ticks only the first checklist item, so the saved list must hold true for that item and
        // false for every other entry.
        compose.onAllNodes(isToggleable()).onFirst().performScrollTo().performClick()
        compose.tap("Save observations")
        val saved = app.container.reportRepository.hiddenChecklist.value
        assertEquals(true, saved.first().second)
        assertEquals(listOf(false), saved.drop(1).map { it.second }.distinct())
        // The privacy screen also links on to the BLE radar.
        compose.tap("BLE radar")
        compose.waitForText("What's broadcasting?")
    }

    @Test
    fun noMagnetometerSaysSo() {
        // No sensor is added here, so the screen finds no magnetometer.
        launchAccepted()
        compose.tap("More")
        compose.tap("Privacy checks")
        compose.waitForText("No magnetometer on this device.")
    }

    @Test
    fun capabilitiesListEveryProbeWithItsStatus() {
        enableNfc()
        // With no camera feature present, the camera row reads Unsupported.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
        launchAccepted()
        compose.tap("More")
        compose.tap("Phone capabilities")
        compose.waitForText("NFC is on.")
        // Finds the status text inside a row whose title sits beside the status's parent. The
        // unmerged tree keeps the title and the badge as separate nodes.
        fun badge(title: String, status: String) =
            compose.onNode(hasText(status) and hasParent(hasAnySibling(hasText(title))), useUnmergedTree = true).assertExists()
        badge("NFC", "Available")
        compose.scrollToText("No camera detected.")
        badge("Camera", "Unsupported")
        // Every probe's detail text must be reachable by scrolling.
        for (capability in CapabilityRepository(app).probeAll()) compose.scrollToText(capability.detail)
    }

    @Test
    fun gatingAndMapperRules() {
        // Builds a fresh repository on each call, so each status reflects the current shadows.
        fun status(id: CapabilityId) = CapabilityRepository(app).probeAll().single { it.id == id }.status
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
        // The camera status moves from Unsupported to RequiresPermission once the feature exists,
        // and to Available once the permission is granted.
        assertEquals(CapabilityStatus.Unsupported, status(CapabilityId.CAMERA))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        assertEquals(CapabilityStatus.RequiresPermission, status(CapabilityId.CAMERA))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(CapabilityStatus.Available, status(CapabilityId.CAMERA))
        // From Android 13 the nearby Wi-Fi row follows the permission.
        assertEquals(CapabilityStatus.RequiresPermission, status(CapabilityId.NEARBY_WIFI_PERMISSION))
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(CapabilityStatus.Available, status(CapabilityId.NEARBY_WIFI_PERMISSION))
        ShadowNfcAdapter.setNfcHardwareExists(false)

        // The checks apply in order: unsupported wins over everything, then disabled, then a
        // missing permission, then limited. An enabled value of null is not treated as disabled,
        // so the missing permission decides.
        assertEquals(CapabilityStatus.Unsupported, CapabilityMapper.map(false, enabled = false, permissionGranted = false, limited = true))
        assertEquals(CapabilityStatus.Disabled, CapabilityMapper.map(true, enabled = false, permissionGranted = false, limited = true))
        assertEquals(CapabilityStatus.RequiresPermission, CapabilityMapper.map(true, enabled = null, permissionGranted = false, limited = true))
        assertEquals(CapabilityStatus.Limited, CapabilityMapper.map(true, limited = true))
        assertEquals(CapabilityStatus.Available, CapabilityMapper.map(true))
        // A permission state of null maps to Unknown.
        assertEquals(CapabilityStatus.Unknown, CapabilityMapper.mapPermission(null))
    }
}
