/*
 * Exercises Bluetooth LE scanning on Robolectric's shadow adapter. Fake advertisements are built
 * as raw scan records and pushed into the scanner's one registered callback. Results are then read
 * from the screen, the report repository and the share intent. The view model and the repository's
 * scan flow are also driven directly, to check the gates, the end of a scan and the clamping of
 * its length.
 */
package tv.aldezo.fin.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import tv.aldezo.fin.app
import tv.aldezo.fin.launchAccepted
import tv.aldezo.fin.tap
import tv.aldezo.fin.ui.ble.BleViewModel
import tv.aldezo.fin.waitForText

@RunWith(AndroidJUnit4::class)
class BleJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter

    /**
     * The defaults describe a working radio, and each gate case changes one argument. Permissions
     * are only ever granted here, never taken back.
     */
    private fun radio(le: Boolean = true, granted: Boolean = true, on: Boolean = true) {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, le)
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(on)
    }

    /** One advertisement, as the radio reports it. */
    private fun advert(address: String, rssi: Int, name: String?): ScanResult {
        // The name goes in as one length-prefixed field whose length byte counts the type byte
        // plus the name bytes. A null name adds no field, which the app shows as (no name
        // advertised).
        val nameBytes = name?.toByteArray()?.let { byteArrayOf((it.size + 1).toByte(), 0x09) + it } ?: byteArrayOf()
        val bytes = byteArrayOf(2, 0x01, 0x06, 3, 0x03, 0x0F, 0x18) + nameBytes
        return ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(bytes), rssi, 0L)
    }

    private fun deliver(vararg results: ScanResult) {
        // single() fails unless exactly one scan is registered, so the results go to the scan the
        // screen started.
        val callback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        results.forEach { callback.onScanResult(1, it) }
    }

    @Test
    fun scanListsDevicesByStrengthKeepsNotesAndSharesOnlyRedactedAddresses() {
        radio()
        launchAccepted()
        compose.tap("See nearby devices")
        compose.tap("Start scan")
        compose.waitUntil(5_000) { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty() }
        // Strengths of -80, -50 and -65 arrive out of order; the saved list at the end comes back
        // strongest first.
        deliver(advert("AA:BB:CC:00:00:01", -80, "Far tag"), advert("AA:BB:CC:00:00:02", -50, "Near band"), advert("AA:BB:CC:00:00:03", -65, null))
        compose.waitForText("Near band")
        // The first text field belongs to the top row, Near band, which is where the note is
        // saved.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("my watch")
        // A second advert from the same address counts as the same device: its count rises to 2
        // and no row is added.
        deliver(advert("AA:BB:CC:00:00:02", -52, "Near band"))
        compose.waitForText("received 2 times")
        compose.tap("Stop scan")
        compose.waitForText("Scan stopped. 3 devices seen")
        compose.tap("Save to report")
        val saved = app.container.reportRepository.savedBle.value
        assertEquals(listOf("Near band", "(no name advertised)", "Far tag"), saved.map { it.displayName })
        assertEquals(listOf("my watch", "", ""), saved.map { it.userNote })
        assertEquals(2, saved[0].seenCount)
        compose.tap("Share")
        val chooser = shadowOf(app).nextStartedActivity
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // Only the first and last octets survive redaction: AA:BB:CC:00:00:02 is shared as
        // AA:..:..:..:..:02.
        assertTrue(text.contains("AA:..:..:..:..:02"))
        assertFalse(text.contains("AA:BB:CC"))
    }

    @Test
    fun eachGateShowsItsMessageAndBlocksTheScan() {
        // Each case first checks that a fresh view model refuses to scan, then opens the screen
        // and reads its message.
        fun gate(message: String, setUp: () -> Unit) {
            setUp()
            val vm = BleViewModel(app.container)
            vm.startScan()
            assertFalse(vm.state.value.scanning)
            val scenario = launchAccepted()
            compose.tap("See nearby devices")
            compose.waitForText(message)
            scenario.close()
        }
        // The cases share shadow state. The second still has Bluetooth off from the first, so the
        // permission message must win over the off message. The third calls radio again, which
        // grants the permissions and switches the radio on.
        gate("Bluetooth is off. No scan was made.") { radio(on = false) }
        gate("Android needs Nearby devices access") { shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN) }
        gate("Bluetooth scanning is unavailable on this phone.") { radio(le = false) }
    }

    @Test
    fun scanEndsOnStopTimeoutOrFailure() {
        radio()
        val vm = BleViewModel(app.container)
        vm.startScan()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.state.value.scanning)
        // 21 s on the main looper's clock is past the length of a scan started this way, so it
        // ends by itself with no adverts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals("No devices advertised during this scan. Devices may be asleep or not broadcasting.", vm.state.value.status)
        assertFalse(vm.state.value.scanning)

        vm.startScan()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single().onScanFailed(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vm.state.value.scanning)
        assertTrue(vm.state.value.status.startsWith("Android could not start the scan."))
    }

    @Test
    fun scanDurationIsClampedToFiveToThirtySeconds() = runTest {
        radio()
        // Each pair is the asked and the expected length in ms: 1 s rises to 5 s, 60 s falls to 30
        // s, and 12 s is kept.
        for ((asked, lasts) in listOf(1_000L to 5_000L, 60_000L to 30_000L, 12_000L to 12_000L)) {
            // events is only set once the flow completes. Staying empty until lasts - 1 ms shows
            // the scan has not ended; 2 ms later it has ended, with Finished as its only event.
            var events = emptyList<BleScannerRepository.ScanEvent>()
            val job = launch { events = app.container.bleScanner.scan(asked).toList() }
            advanceTimeBy(lasts - 1)
            assertTrue(events.isEmpty())
            advanceTimeBy(2)
            assertEquals(listOf(BleScannerRepository.ScanEvent.Finished), events)
            job.join()
        }
    }
}
