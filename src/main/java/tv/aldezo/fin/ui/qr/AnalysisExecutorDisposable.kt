/*
 * Shuts down the analysis executor when its Compose effect is disposed; queued tasks still finish,
 * and new tasks are rejected.
 */
package tv.aldezo.fin.ui.qr

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService

internal class AnalysisExecutorDisposable(private val analysisExecutor: ExecutorService) :
    DisposableEffectResult {
    override fun dispose() {
        analysisExecutor.shutdown()
    }
}
