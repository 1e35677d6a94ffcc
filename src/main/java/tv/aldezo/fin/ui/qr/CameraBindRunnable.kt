/*
 * Wraps one call to bindCamera in a Runnable so that it can run later, for example on an executor,
 * with every argument it needs held as a constructor field. The Ref arguments are mutable boxes,
 * so any other code that holds the same boxes sees what is written into them.
 */
package tv.aldezo.fin.ui.qr

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref

// Listener for the camera provider future; binds the camera use cases once it completes.
internal class CameraBindRunnable(
    private val active: Ref.BooleanRef,
    private val future: ListenableFuture<ProcessCameraProvider>,
    private val analysis: Ref.ObjectRef<ImageAnalysis?>,
    private val preview: Ref.ObjectRef<Preview?>,
    private val provider: Ref.ObjectRef<ProcessCameraProvider?>,
    private val executorService: ExecutorService,
    private val owner: LifecycleOwner,
    private val onDispose: () -> Unit,
    private val previewView: PreviewView,
    private val executor: Executor,
    private val state: State<QrViewModel.UiState>,
) : Runnable {
    override fun run() {
        // The Ref holders are passed as boxes, not as their current elements, so bindCamera works
        // with whatever values they hold when run executes.
        bindCamera(active, future, analysis, preview, provider, executorService, owner, onDispose, previewView, executor, state)
    }
}
