/* Stand-in for CameraX's CameraSelector (see UseCase.kt): the stand-in camera has one lens. */
package androidx.camera.core

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(1)
    }
}
