/* Stand-in for CameraX's ImageAnalysis (see UseCase.kt): hands each frame to the analyzer. */
package androidx.camera.core

import java.util.concurrent.Executor

class ImageAnalysis private constructor(val backpressureStrategy: Int) : UseCase() {
    private var executor: Executor? = null
    private var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        synchronized(this) {
            this.executor = executor
            this.analyzer = analyzer
        }
    }

    fun clearAnalyzer() {
        synchronized(this) {
            executor = null
            analyzer = null
        }
    }

    /** Runs the analyzer on its executor; false, with the frame closed, when there is none. */
    internal fun offer(frame: ImageProxy): Boolean {
        val (target, runner) = synchronized(this) { analyzer to executor }
        if (target == null || runner == null) {
            frame.close()
            return false
        }
        runner.execute { target.analyze(frame) }
        return true
    }

    fun interface Analyzer {
        /** The analyzer must close [image] when done, or no further frame arrives. */
        fun analyze(image: ImageProxy)
    }

    class Builder {
        private var strategy = STRATEGY_KEEP_ONLY_LATEST

        fun setBackpressureStrategy(strategy: Int): Builder = apply { this.strategy = strategy }

        fun build(): ImageAnalysis = ImageAnalysis(strategy)
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        const val STRATEGY_BLOCK_PRODUCER = 1
    }
}
