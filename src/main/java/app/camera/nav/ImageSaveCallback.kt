/*
 * Receives the outcome of a photo capture. A failure is logged and recorded with Crashlytics. A
 * saved photo leads to the preview screen, which gets the saved URI, the PHOTO camera type and the
 * fragment's work id, index, label and detail arguments.
 */
package app.camera.nav

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import logging.AppHolder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch
import pt.keymaster.fo.media.camera.CameraFragment
import pt.keymaster.fo.media.model.CameraType

class ImageSaveCallback(private val fragment: CameraFragment) : ImageCapture.OnImageSavedCallback {

    override fun onError(exception: ImageCaptureException) {
        AppHolder.logger.logError(exception.message, exception).also { FirebaseCrashlytics.getInstance().recordException(exception) }
    }

    override fun onImageSaved(result: ImageCapture.OutputFileResults) {
        // savedUri is filled in when saving to a MediaStore URI, as CameraActions does, and the !!
        // throws if it is absent.
        val uri = result.savedUri!!
        // The callback runs on the capture executor, so navigation is launched in the fragment's
        // lifecycle scope, which dispatches on the main thread.
        fragment.lifecycleScope.launch {
            val viewData2 = CameraType.PHOTO
            fragment.findNavController().navigate(
                ToPreviewAction(
                    uri,
                    viewData2,
                    fragment.args.workId,
                    fragment.args.index,
                    fragment.args.label,
                    fragment.args.detail
                )
            )
        }
    }
}
