/*
 * Routes camera screen actions through one function object whose constructor index picks the
 * behavior: back press, torch state updates, torch toggle, flash cycling, zoom to the ends of the
 * range, and photo capture. Each case reads and writes state held on the fragment, such as
 * torchEnabled, flashMode and the view binding. The binding is dereferenced with !!, so it must be
 * set before any case except back press runs.
 */
package app.camera.nav

import android.content.ContentValues
import android.provider.MediaStore
import androidx.camera.core.ImageCapture
import androidx.camera.core.TorchState
import pt.keymaster.fo.R
import pt.keymaster.fo.media.camera.CameraFragment
import pt.keymaster.fo.media.main.MediaActivity
import java.text.SimpleDateFormat
import java.util.Locale

class CameraActions(
    private val fragment: CameraFragment,
    private val caseIndex: Int
) : (Any?) -> Any? {

    /**
     * p1 is used only by case 1, where it carries the torch state, and every case returns Unit.
     */
    override fun invoke(p1: Any?): Any? {
        when (caseIndex) {
            0 -> {
                // Back press
                if (!(fragment.requireActivity() as MediaActivity).isNoInternetVisible()) {
                    // The activity is finished only while its no-internet view is hidden, so a
                    // back press is ignored while that view is shown.
                    fragment.requireActivity().finish()
                }
            }
            1 -> {
                // Torch state observer
                val torchState = p1 as Int?
                val isEnabled = torchState == TorchState.ON
                // A null state counts as disabled and leaves the icon unchanged, since neither
                // branch below matches it.
                fragment.torchEnabled = isEnabled

                when (torchState) {
                    TorchState.OFF -> fragment.binding!!.torchButton.setImageResource(2131230924)
                    TorchState.ON -> fragment.binding!!.torchButton.setImageResource(2131230923)
                }
            }
            2 -> {
                // Torch toggle
                if (fragment.torchEnabled) {
                    // The flag is flipped at once, without waiting for the camera to report the
                    // new torch state.
                    fragment.camera.cameraControl.enableTorch(false)
                    fragment.torchEnabled = false
                } else {
                    fragment.camera.cameraControl.enableTorch(true)
                    fragment.torchEnabled = true
                }
            }
            3 -> {
                // Cycle the flash mode
                val camera = fragment.imageCapture ?: return Unit
                if (fragment.hasFlash) {
                    // Each press moves OFF to ON, ON to AUTO and AUTO back to OFF, swapping the
                    // icon to match, and any other mode is left as it is.
                    when (fragment.flashMode) {
                        ImageCapture.FLASH_MODE_AUTO -> {
                            fragment.flashMode = ImageCapture.FLASH_MODE_OFF
                            fragment.binding!!.flashButton.setImageResource(2131230894)
                        }
                        ImageCapture.FLASH_MODE_ON -> {
                            fragment.flashMode = ImageCapture.FLASH_MODE_AUTO
                            fragment.binding!!.flashButton.setImageResource(R.drawable.flash_auto24)
                        }
                        ImageCapture.FLASH_MODE_OFF -> {
                            fragment.flashMode = ImageCapture.FLASH_MODE_ON
                            fragment.binding!!.flashButton.setImageResource(2131230895)
                        }
                    }
                    // The new mode is pushed to the capture use case as well as stored on the
                    // fragment.
                    camera.flashMode = fragment.flashMode
                }
                // Use cases are rebound even when the camera has no flash.
                fragment.bindUseCases()
            }
            // Linear zoom runs from 0 at the widest to 1 at the closest, so these two buttons jump
            // straight to the ends of the range.
            4 -> { fragment.camera.cameraControl.setLinearZoom(1f) }
            5 -> { fragment.camera.cameraControl.setLinearZoom(0f) }
            else -> {
                // Take a photo into the media store
                val cameraToUse = fragment.imageCapture ?: return Unit
                // takePicture returns before the image is saved, so the button is re-enabled a few
                // lines below without waiting for the callback.
                fragment.binding!!.captureButton.isEnabled = false

                // The millisecond field keeps names distinct for shots taken in the same second,
                // and Locale.US keeps the digits ASCII whatever the device locale.
                val builtFileName = "${SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis())}.jpg"
                val exportOptions = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, builtFileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    // The column takes degrees: the display's Surface.ROTATION_* constant, from 0 to
                    // 3, is a quarter turn each.
                    put(MediaStore.MediaColumns.ORIENTATION, fragment.binding!!.previewView.display.rotation * 90)
                }
                val outputOptions = ImageCapture.OutputFileOptions.Builder(fragment.requireActivity().contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, exportOptions).build()
                // Saving runs on the fragment's camera executor, and success or failure is
                // reported to ImageSaveCallback.
                cameraToUse.takePicture(outputOptions, fragment.cameraExecutor, ImageSaveCallback(fragment))

                // After 100 ms the root layout shows a brief white flash as shutter feedback.
                fragment.binding!!.rootLayout.postDelayed(CameraSetupTask(fragment, 0), 100)
                fragment.binding!!.captureButton.isEnabled = true
            }
        }
        return Unit
    }
}
