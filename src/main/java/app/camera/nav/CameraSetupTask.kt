/*
 * Runs camera setup steps posted to the UI thread. Case 0 covers the preview with white and posts
 * case 1 to clear it 50 ms later, which makes a shutter flash. Any other index wires the buttons
 * and preview gestures to their handlers and then starts the camera in the fragment's lifecycle
 * coroutine scope.
 */
package app.camera.nav

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ScaleGestureDetector
import androidx.lifecycle.lifecycleScope
import app.media2.bind
import kotlinx.coroutines.launch
import pt.keymaster.fo.media.camera.CameraFragment

class CameraSetupTask(
    private val fragment: CameraFragment,
    private val caseIndex: Int
) : Runnable {

    override fun run() {
        when (caseIndex) {
            0 -> {
                // Short white flash over the preview
                fragment.binding!!.rootLayout.foreground = ColorDrawable(Color.WHITE)
                fragment.binding!!.rootLayout.postDelayed(CameraSetupTask(fragment, 1), 50)
            }
            1 -> {
                fragment.binding!!.rootLayout.foreground = null
            }
            else -> {
                // Wire the controls and start the camera
                fragment.binding!!.captureButton.isEnabled = true
                // Each button gets the CameraActions index of its case there: 3 for flash, 2 for
                // torch, 4 and 5 for zoom, and 6 for capture.
                fragment.binding!!.flashButton.bind(CameraActions(fragment, 3))
                fragment.binding!!.torchButton.bind(CameraActions(fragment, 2))
                fragment.binding!!.zoomInButton.bind(CameraActions(fragment, 4))
                fragment.binding!!.zoomOutButton.bind(CameraActions(fragment, 5))

                val scaleGestureDetector = ScaleGestureDetector(
                    fragment.requireContext(),
                    ZoomGestureListener(fragment, 0)
                )
                // Pinch gestures reach the zoom listener through the detector, and a lift without
                // a pinch starts a focus in PreviewTouchListener.
                fragment.binding!!.previewView.setOnTouchListener(
                    PreviewTouchListener(0, scaleGestureDetector, fragment)
                )

                fragment.binding!!.captureButton.bind(CameraActions(fragment, 6))
                // Camera initialization starts only after all controls are bound, and the
                // coroutine is cancelled if the fragment's lifecycle is destroyed.
                fragment.lifecycleScope.launch { fragment.initializeCamera() }
            }
        }
    }
}
