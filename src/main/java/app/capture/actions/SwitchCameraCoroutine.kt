/*
 * Wraps CaptureFragment's capture step as a suspend function that a coroutine launch can run.
 */
package app.capture.actions

import kotlinx.coroutines.CoroutineScope
import pt.keymaster.fo.media.capture.CaptureFragment

// Binds the camera that cameraIndex now points at
class SwitchCameraCoroutine(private val fragment: CaptureFragment) :
    suspend (CoroutineScope) -> Unit {
    /**
     * Delegates to captureSuspendAction with the fragment and suspends the caller until it
     * returns.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        captureSuspendAction(fragment)
    }
}
