/* Stand-in for CameraX's Preview (see UseCase.kt): the stand-in camera draws no picture. */
package androidx.camera.core

class Preview private constructor() : UseCase() {
    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    /** Where preview frames would be drawn. */
    interface SurfaceProvider

    class Builder {
        fun build(): Preview = Preview()
    }
}
