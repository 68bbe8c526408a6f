/*
 * Turns pinch gestures into zoom on the camera of one of two fragments, chosen by kind. 0 means
 * CameraFragment and any other value CaptureFragment, and a fragment of the other type throws
 * ClassCastException.
 */
package app.camera.nav

import android.view.ScaleGestureDetector
import androidx.fragment.app.Fragment
import pt.keymaster.fo.media.camera.CameraFragment
import pt.keymaster.fo.media.capture.CaptureFragment

class ZoomGestureListener(val fragment: Fragment, val kind: Int): ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        when(kind){
            0-> {
                with(fragment as CameraFragment){
                    // The new ratio is the current one times the pinch factor, with 1 used before
                    // any zoom state exists: ratio 2.0 and factor 1.1 ask for 2.2.
                    val zoomState = camera.cameraInfo.zoomState.value?.zoomRatio ?: 1f
                    val scale = detector.scaleFactor
                    camera.cameraControl.setZoomRatio(zoomState * scale)
                }
                return true
            }
            else->{
                with(fragment as CaptureFragment){
                    val zoomState = camera.cameraInfo.zoomState.value?.zoomRatio ?: 1f
                    val scale = detector.scaleFactor
                    camera.cameraControl.setZoomRatio(zoomState * scale)
                }
                return true
            }
        }
    }
}
