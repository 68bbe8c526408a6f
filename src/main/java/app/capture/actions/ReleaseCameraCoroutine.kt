package app.capture.actions

import kotlinx.coroutines.CoroutineScope
import pt.keymaster.fo.media.capture.CaptureFragment

// Waits for the pending setup job, then binds the camera
class ReleaseCameraCoroutine(private val fragment: CaptureFragment) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        if (fragment.initJob != null) {
            // Cleared after the wait, so a later run binds the camera straight away.
            fragment.initJob?.join()
            fragment.initJob = null
        }
        fragment.bindCamera()
    }
}
