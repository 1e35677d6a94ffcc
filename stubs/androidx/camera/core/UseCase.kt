/*
 * Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device.
 * Only the members Fin calls exist. See ProcessCameraProvider for where frames come from.
 */
package androidx.camera.core

/** Something bound to the camera: a preview or an analysis. */
abstract class UseCase
