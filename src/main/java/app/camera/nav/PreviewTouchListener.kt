/*
 * Handles touches on a camera preview in one of three ways, chosen by strategy. Strategies 0 and 1
 * feed each event to a scale detector passed as tapDetectorArg. When a finger lifts without a
 * pinch, they start a tap-to-focus on the fragment passed as scaleGestureDetector, a
 * CameraFragment for 0 and a CaptureFragment for 1. Any other strategy hands events to a plain
 * GestureDetector passed as scaleGestureDetector. The pinched flag carries state between the
 * events of one gesture.
 */
package app.camera.nav

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.camera.core.FocusMeteringAction
import pt.keymaster.fo.media.camera.CameraFragment
import pt.keymaster.fo.media.capture.CaptureFragment
import java.util.concurrent.TimeUnit

class PreviewTouchListener(
    private val strategy: Int,
    private val tapDetectorArg: Any?,
    private val scaleGestureDetector: Any?
) : View.OnTouchListener {
    /** Set once a second finger touches, until the next first touch: the gesture is a pinch. */
    private var pinched = false

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return when (strategy) {
            0 -> {
                // CAMERA FRAGMENT
                val detector = tapDetectorArg as ScaleGestureDetector
                // The detector sees every event first, so pinch zoom keeps working whatever this
                // listener returns.
                detector.onTouchEvent(motionEvent)
                // A new touch clears the flag, and any later event with two or more pointers sets
                // it, so a pinch that ends with one finger still suppresses the focus on the final
                // lift.
                if (motionEvent.action == MotionEvent.ACTION_DOWN) pinched = false else if (motionEvent.pointerCount > 1) pinched = true
                when (motionEvent.action) {
                    // Returning true on ACTION_DOWN keeps this view receiving the rest of the
                    // gesture, including the ACTION_UP that triggers focus.
                    MotionEvent.ACTION_DOWN -> true
                    MotionEvent.ACTION_UP -> {
                        // Both checks are needed: isInProgress covers a scale still under way, and
                        // pinched covers one that has already ended.
                        if (!detector.isInProgress && !pinched) {
                            val frag = scaleGestureDetector as CameraFragment
                            // The metering point factory maps the touch from view coordinates to
                            // camera coordinates, so a tap at the preview's center focuses on the
                            // center of the frame.
                            val point = (frag.binding!!.previewView.meteringPointFactory
                                .createPoint(motionEvent.x, motionEvent.y))
                            // The action requests autofocus only, and the focus region is
                            // cancelled after 5 seconds.
                            val action = FocusMeteringAction
                                .Builder(point, FocusMeteringAction.FLAG_AF)
                                .setAutoCancelDuration(5, TimeUnit.SECONDS)
                                .build()
                            frag.camera.cameraControl.startFocusAndMetering(action)
                        }
                        true
                    }
                    else -> false
                }
            }
            1 -> {
                // CAPTURE FRAGMENT
                val detector = tapDetectorArg as ScaleGestureDetector
                detector.onTouchEvent(motionEvent)
                // This follows the same flow as strategy 0, but the focus request goes to a
                // CaptureFragment.
                if (motionEvent.action == MotionEvent.ACTION_DOWN) pinched = false else if (motionEvent.pointerCount > 1) pinched = true
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> true
                    MotionEvent.ACTION_UP -> {
                        if (!detector.isInProgress && !pinched) {
                            val captureFragment = scaleGestureDetector as CaptureFragment
                            val point = (captureFragment.binding!!.previewView.meteringPointFactory
                                .createPoint(motionEvent.x, motionEvent.y))
                            val action = FocusMeteringAction
                                .Builder(point, FocusMeteringAction.FLAG_AF)
                                .setAutoCancelDuration(5, TimeUnit.SECONDS)
                                .build()
                            captureFragment.camera.cameraControl.startFocusAndMetering(action)
                        }
                        true
                    }
                    else -> false
                }
            }
            else -> {
                // Plain gesture detector
                val gestureDetector = scaleGestureDetector as GestureDetector
                // The detector's return value is returned directly, so it decides whether the view
                // consumes the event.
                gestureDetector.onTouchEvent(motionEvent)
            }
        }
    }
}
