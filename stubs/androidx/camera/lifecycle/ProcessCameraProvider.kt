/*
 * Stand-in for CameraX's ProcessCameraProvider (see androidx/camera/core/UseCase.kt). The camera
 * is a device: this one "sees" the image file named by the system property `fin.camera.image`
 * (a PNG or JPEG; the README's start and the tests set it). While an ImageAnalysis is bound and
 * its owner is not destroyed, it turns that file into grey-scale (Y plane) frames, one at a time,
 * each after the analyzer closed the last. The file is read again for every frame, so pointing
 * the property at another image shows the camera another code. No property, or an unreadable
 * file, gives no frames.
 */
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import javax.imageio.ImageIO

class ProcessCameraProvider private constructor() {
    private val bound = CopyOnWriteArrayList<UseCase>()
    private var owner: LifecycleOwner? = null
    private var feeder: Thread? = null

    fun bindToLifecycle(owner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?) {
        this.owner = owner
        useCases.filterNotNull().filterNot { it in bound }.forEach { bound += it }
        synchronized(this) {
            if (feeder?.isAlive != true) feeder = Thread(::feed, "camera-stand-in").apply { isDaemon = true; start() }
        }
    }

    fun unbind(vararg useCases: UseCase?) {
        bound.removeAll(useCases.filterNotNull().toSet())
    }

    fun unbindAll() {
        bound.clear()
    }

    /** Sends frames while anything is bound and the owner lives. */
    private fun feed() {
        val inFlight = AtomicBoolean(false)
        while (bound.isNotEmpty() && owner?.lifecycle?.currentState != Lifecycle.State.DESTROYED) {
            val analysis = bound.filterIsInstance<ImageAnalysis>().firstOrNull()
            if (analysis != null && !inFlight.get()) {
                frameFromFile { inFlight.set(false) }?.let { frame ->
                    inFlight.set(true)
                    if (!analysis.offer(frame)) inFlight.set(false)
                }
            }
            Thread.sleep(FRAME_INTERVAL_MS)
        }
    }

    /** The configured image as one luminance frame, or null when there is none to read. */
    private fun frameFromFile(onClose: () -> Unit): ImageProxy? {
        val path = System.getProperty(IMAGE_PROPERTY) ?: return null
        val image = runCatching { ImageIO.read(File(path)) }.getOrNull() ?: return null
        val luminance = ByteArray(image.width * image.height)
        for (y in 0 until image.height) {
            for (x in 0 until image.width) {
                val rgb = image.getRGB(x, y)
                val r = rgb shr 16 and 0xFF
                val g = rgb shr 8 and 0xFF
                val b = rgb and 0xFF
                luminance[y * image.width + x] = ((r * 299 + g * 587 + b * 114) / 1000).toByte()
            }
        }
        return LuminanceFrame(image.width, image.height, luminance, onClose)
    }

    private class LuminanceFrame(
        override val width: Int,
        override val height: Int,
        private val luminance: ByteArray,
        private val onClose: () -> Unit,
    ) : ImageProxy {
        override val planes: Array<ImageProxy.PlaneProxy> = arrayOf(
            object : ImageProxy.PlaneProxy {
                override val buffer: ByteBuffer = ByteBuffer.wrap(luminance)
                override val rowStride: Int = width
                override val pixelStride: Int = 1
            },
        )

        override fun close() = onClose()
    }

    companion object {
        /** System property naming the image file the stand-in camera sees. */
        const val IMAGE_PROPERTY = "fin.camera.image"
        private const val FRAME_INTERVAL_MS = 100L
        private val instance by lazy { ProcessCameraProvider() }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
    }
}
