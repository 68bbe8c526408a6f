/*
 * Routes each capture-screen action through one handler chosen by kind, casting the argument to
 * the type that action expects. The actions cover back press, stop, torch, camera switch, zoom,
 * start and pause/resume. They share state held on the fragment: recording, recordingState,
 * recordingActive, countDownTimer and cameraIndex. CaptureEventListener sets recordingState from
 * recorder events, and the start and pause/resume branches decide what to do from it, so they
 * reflect the last event received, not the button pressed.
 */
package app.capture.actions

import android.content.ContentValues
import android.provider.MediaStore
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.VideoRecordEvent
import androidx.lifecycle.lifecycleScope
import logging.AppHolder
import kotlinx.coroutines.launch
import pt.keymaster.fo.media.R
import pt.keymaster.fo.media.capture.CaptureFragment
import pt.keymaster.fo.media.main.MediaActivity
import util.EventDescriber
import app.media2.StringHelper
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The argument must match the kind: a View for most kinds, a callback for 0 and an Int? for 2,
 * otherwise the cast throws ClassCastException.
 */
class CaptureClickHandler(
    private val fragment: CaptureFragment,
    private val kind: Int
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            // The activity finishes only when the no-internet view is hidden, otherwise the back
            // press does nothing.
            0 -> {
                val callback = p1 as OnBackPressedCallback
                val noInternetVisible = (fragment.requireActivity() as MediaActivity
            ).isNoInternetVisible()
                if (!noInternetVisible) {
                    fragment.requireActivity().finish()
                }
            }
            1 -> {
                val view = p1 as View
                fragment.binding.stopButton.setVisibility(View.INVISIBLE)
                if (fragment.recording != null && fragment.recordingState !is VideoRecordEvent.Finalize) {
                    AppHolder.logger.logError(
                        "pause " + EventDescriber.describe(fragment.recordingState)
                    )
                    // stop() leads the recorder to send a Finalize event. Setting recording to
                    // null keeps a repeat tap from stopping it again.
                    fragment.recording?.stop()
                    fragment.recording = null
                    fragment.binding.recordButton.setImageResource(R.drawable.record_ic)
                }
            }
            2 -> {
                // recordingActive follows the reported torch state. For example, 1 sets it true
                // with the lit icon, 0 sets it false with the off icon, and null sets it false and
                // leaves the icon as it is.
                val state = p1 as Int?
                fragment.recordingActive = state == 1
                if (state == 0) {
                    fragment.binding.torchButton.setImageResource(R.drawable.torch_off_icon)
                    return
                }
                if (state == 1) {
                    fragment.binding.torchButton.setImageResource(R.drawable.torch_icon)
                    return
                }
            }
            3 -> {
                val view = p1 as View
                // The toggle reads recordingActive as the current torch flag, and the kind 2
                // branch writes it again when the torch state is reported.
                val next = !fragment.recordingActive
                if (next) {
                    fragment.camera.getCameraControl().enableTorch(true)
                } else {
                    fragment.camera.getCameraControl().enableTorch(false)
                }
                fragment.recordingActive = next
            }
            4 -> {
                val view2 = p1 as View
                // Wraps around: with 2 selectors and index 1, (1 + 1) % 2 gives 0. An empty list
                // divides by zero and throws ArithmeticException.
                fragment.cameraIndex = (fragment.cameraIndex + 1) % fragment.cameraSelectors.size
                fragment.setButtonsEnabled(false)
                // Launched on the view lifecycle scope, so the switch is cancelled if the view is
                // destroyed.
                fragment.viewLifecycleOwner.lifecycleScope.launch(
                    block = SwitchCameraCoroutine(fragment)
                )
            }
            5 -> {
                val view3 = p1 as View
                // Linear zoom runs from 0f (minimum) to 1f (maximum), so this jumps to full zoom
                // and the next kind returns to none.
                fragment.camera.getCameraControl().setLinearZoom(
                    1f
                )
            }
            6 -> {
                val view4 = p1 as View
                fragment.camera.getCameraControl().setLinearZoom(
                    0f
                )
            }
            7 -> {
                val view5 = p1 as View
                // recordingState is lateinit and stays unset until the first recording event
                val currentState = try {
                    fragment.recordingState
                } catch (exception: UninitializedPropertyAccessException) {
                    null
                }
                // A new recording starts only before any event or after a Finalize. In any Start,
                // Pause or Resume state the tap does nothing.
                if (currentState == null || (
                        currentState is VideoRecordEvent.Finalize)
                ) {
                    fragment.setButtonsEnabled(false)
                    fragment.setFullscreenOrientation(true)
                    // The file name is a millisecond timestamp joined by hyphens plus ".mp4".
                    // Locale.US keeps the digits ASCII on any device locale.
                    val concatTwo = StringHelper.concatTwo(
                        SimpleDateFormat(
                            "yyyy-MM-dd-HH-mm-ss-SSS",
                            Locale.US
                        ).format(System.currentTimeMillis()),
                        ".mp4"
                    )
                    val contentValues = ContentValues()
                    // "_display_name" is the MediaStore display-name column, so the video appears
                    // under this name.
                    contentValues.put("_display_name", concatTwo)
                    val mediaStoreOutputOptions = MediaStoreOutputOptions.Builder(
                        fragment.requireActivity().getContentResolver(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    ).setContentValues(contentValues).build()
                    val cameraControl = fragment.videoCapture.getOutput()
                    // Events go to recordingListener on the diskIO executor, not the main thread.
                    fragment.recording = (cameraControl as Recorder).prepareRecording(
                        fragment.requireActivity(),
                        mediaStoreOutputOptions
                    ).withAudioEnabled().start(
                        fragment.appExecutors.diskIO,
                        fragment.recordingListener
                    )
                    fragment.countDownTimer.start()
                    AppHolder.logger.logWarning()
                }
            }
            else -> {
                val view6 = p1 as View
                // recordingState is lateinit and stays unset until the first recording event
                val currentState = try {
                    fragment.recordingState
                } catch (exception: UninitializedPropertyAccessException) {
                    null
                }
                // Before any recording event this branch only skips. Start and Resume both pause,
                // show the stop button and cancel the timer. Pause resumes, and any other event is
                // only logged.
                if (currentState != null) {
                    AppHolder.logger.logError(
                        "pause " + EventDescriber.describe(currentState)
                    )
                    if (fragment.recordingState is VideoRecordEvent.Start) {
                        if (fragment.recording != null) {
                            fragment.recording?.pause()
                        }
                        fragment.binding.stopButton.setVisibility(View.VISIBLE)
                        fragment.countDownTimer.cancel()
                    } else {
                        if (fragment.recordingState is VideoRecordEvent.Pause) {
                            if (fragment.recording != null) {
                                fragment.recording?.resume()
                            }
                            // Instead of restarting the cancelled timer, a new RecordingTimer is
                            // built from startTimeMillis and replaces it.
                            val recordingTimer = RecordingTimer(fragment.startTimeMillis, fragment)
                            fragment.countDownTimer = recordingTimer
                            recordingTimer.start()
                            return
                        }
                        if (fragment.recordingState !is VideoRecordEvent.Resume) {
                            return
                        }
                        if (fragment.recording != null) {
                            fragment.recording?.pause()
                        }
                        fragment.binding.stopButton.setVisibility(View.VISIBLE)
                        fragment.countDownTimer.cancel()
                    }
                }
            }
        }
    }
}
