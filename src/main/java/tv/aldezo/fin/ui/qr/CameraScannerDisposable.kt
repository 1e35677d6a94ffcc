package tv.aldezo.fin.ui.qr

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref

// Scanner teardown: stops analysis, unbinds the bound use cases and shuts down the analysis executor.
internal class CameraScannerDisposable(
    private val active: Ref.BooleanRef,
    private val analysis: Ref.ObjectRef<ImageAnalysis?>,
    private val preview: Ref.ObjectRef<Preview?>,
    private val provider: Ref.ObjectRef<ProcessCameraProvider?>,
    private val executor: ExecutorService,
) : DisposableEffectResult {
    override fun dispose() {
        // Mark the scanner inactive before tearing anything down.
        active.element = false
        // This runs before unbinding and before the executor shuts down, so the analyzer stops
        // receiving frames first.
        analysis.element?.clearAnalyzer()
        // Null entries are dropped. If neither use case was ever set, the unbind call is skipped.
        val useCases = listOfNotNull<UseCase>(preview.element, analysis.element).toTypedArray()
        if (useCases.isNotEmpty()) {
            provider.element?.unbind(*useCases)
        }
        // shutdown lets already queued tasks finish but rejects new ones.
        executor.shutdown()
    }
}
