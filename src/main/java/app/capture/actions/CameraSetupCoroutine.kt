/*
 * Once the fragment is at least created, gets the shared CameraX provider, unbinds any use cases
 * still bound to it, and adds each default lens the device reports to the fragment's
 * cameraSelectors list. The click handler's camera switch cycles through this list.
 */
package app.capture.actions

import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.await
import androidx.lifecycle.whenCreated
import logging.AppHolder
import kotlinx.coroutines.CoroutineScope
import pt.keymaster.fo.media.capture.CaptureFragment
import java.util.Objects

// Collects the back and front cameras this device provides
class CameraSetupCoroutine(private val fragment: CaptureFragment) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        fragment.whenCreated {
            val cameraProvider =
                ProcessCameraProvider.getInstance(fragment.requireContext()).await()
            cameraProvider.unbindAll()
            // Back comes before front, so the back camera takes index 0 when present.
            for (cameraSelector in arrayOf(
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    CameraSelector.DEFAULT_FRONT_CAMERA
            )) {
                // A lens whose check throws is logged and skipped, and the loop goes on.
                try {
                    if (cameraProvider.hasCamera(cameraSelector)) {
                        fragment.cameraSelectors.add(cameraSelector)
                    }
                } catch (exception: Exception) {
                    AppHolder.logger.logError(Objects.toString(cameraSelector))
                }
            }
        }
    }
}
