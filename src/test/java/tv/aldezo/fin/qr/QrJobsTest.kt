/*
 * Tests QR generation and scanning. Generated bitmaps are read back with ZXing's QRCodeReader and
 * compared with the view model's content. Scanning is driven by writing a rendered code to a temp
 * PNG and putting its path in the ProcessCameraProvider.IMAGE_PROPERTY system property before the
 * scan screen opens. The property is cleared after each test, so a code from one test cannot carry
 * into the next.
 */
package tv.aldezo.fin.qr

import android.Manifest
import android.graphics.Bitmap
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import tv.aldezo.fin.app
import tv.aldezo.fin.launchAccepted
import tv.aldezo.fin.tap
import tv.aldezo.fin.ui.qr.QrViewModel
import tv.aldezo.fin.waitForText

@RunWith(AndroidJUnit4::class)
class QrJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun cameraSeesNothing() {
        System.clearProperty(ProcessCameraProvider.IMAGE_PROPERTY)
    }

    /**
     * Copies the bitmap's ARGB pixels into a ZXing luminance source and binarizes it. decode
     * throws if no QR code is found, which fails the test.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    /** A printed code for the stand-in camera to see. */
    private fun printedCode(text: String): String {
        // Draws black pixels where the 300×300 matrix is set and white elsewhere, saves the image
        // as a PNG and returns its path.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) image.setRGB(x, y, if (matrix.get(x, y)) 0 else 0xFFFFFF)
        val file = File.createTempFile("code", ".png")
        ImageIO.write(image, "PNG", file)
        return file.path
    }

    @Test
    fun everyPayloadTypeGeneratesACodeThatDecodesToItsPayload() {
        val vm = QrViewModel()
        // Each generator type gets the same fields, including a non-ASCII character and a
        // semicolon, and the decoded code must equal buildContent exactly.
        for (type in QrViewModel.GenType.entries) {
            vm.setGenType(type)
            vm.setField1("Field ä 1")
            vm.setField2("pa;ss")
            vm.setField3("c@d.e")
            vm.generate()
            assertEquals(vm.buildContent(), decode(vm.state.value.bitmap!!))
        }
        // The content left from the last type in the loop must not contain the password field.
        assertFalse(vm.buildContent()!!.contains("pa"))
        vm.setGenType(QrViewModel.GenType.WIFI)
        vm.setIncludeWifiPassword(true)
        vm.generate()
        // With the password opted in, the semicolon in it is escaped with a backslash.
        assertEquals("WIFI:T:WPA;S:Field ä 1;P:pa\\;ss;;", decode(vm.state.value.bitmap!!))
        // A first field that holds only whitespace counts as empty.
        vm.setField1(" ")
        vm.generate()
        assertEquals("Fill in the required field first.", vm.state.value.error)
    }

    @Test
    fun generateShowsTheCodeOnScreen() {
        launchAccepted()
        compose.tap("Scan a tag or code")
        compose.tap("QR code or barcode")
        compose.tap("Generate")
        // Text typed into the first text field appears on screen alongside the generated image.
        compose.onNode(hasSetTextAction()).performTextInput("hello lab")
        compose.tap("Generate code")
        compose.waitForText("hello lab")
        compose.onNodeWithContentDescription("Generated QR code").assertExists()
    }

    @Test
    fun scanShowsTheFirstCodeUntilClearedThenTheNext() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        System.setProperty(ProcessCameraProvider.IMAGE_PROPERTY, printedCode("first code"))
        launchAccepted()
        compose.tap("Scan a tag or code")
        compose.tap("QR code or barcode")
        compose.waitForText("first code")
        System.setProperty(ProcessCameraProvider.IMAGE_PROPERTY, printedCode("second code"))
        // Gives the scanner time to see frames of the second code. The first result must stay on
        // screen until Clear is tapped.
        Thread.sleep(500)
        compose.waitForText("first code")
        compose.tap("Clear")
        compose.waitForText("second code")
    }
}
