package app.capture.actions

import kotlinx.coroutines.CoroutineScope as C_2
import pt.keymaster.fo.media.capture.CaptureFragment

// Waits for the pending setup job, then binds the camera
class ReleaseCameraCoroutine(private val fragment: CaptureFragment) :
    suspend (C_2) -> Unit {
    override suspend fun invoke(coroutineScope: C_2) {
        if (fragment.initJob != null) {
            // Cleared after the wait, so a later run binds the camera straight away.
            fragment.initJob?.join()
            fragment.initJob = null
        }
        fragment.bindCamera()
    }
}
