/*
 * Takes CameraX recording events and stores each non-Status one as the fragment's recordingState,
 * which the click handler reads. It updates the button and UI state on the lifecycle scope. After
 * a Finalize without error it navigates to the preview with the saved video's URI and the
 * fragment's navigation arguments. After a failed Finalize it reports the error code and cause to
 * Crashlytics.
 */
package app.capture.actions

import androidx.camera.video.VideoRecordEvent
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.AppHolder
import kotlinx.coroutines.launch
import pt.keymaster.fo.media.R
import pt.keymaster.fo.media.capture.CaptureFragment
import pt.keymaster.fo.media.capture.UiState
import pt.keymaster.fo.media.model.CameraType
import util.EventDescriber

class CaptureEventListener(private val fragment: CaptureFragment) :
    Consumer<VideoRecordEvent> {
    override fun accept(event: VideoRecordEvent) {
        // Status events come in repeatedly while recording. Skipping them keeps recordingState on
        // the last start, pause, resume or finalize event.
        if (event !is VideoRecordEvent.Status) {
            AppHolder.logger.logError("captureListener " + EventDescriber.describe(event))
            fragment.recordingState = event
        }
        // Events arrive on the diskIO executor, and lifecycleScope runs this block on the main
        // thread, where views may be touched.
        fragment.lifecycleScope.launch(block = h@{
            if (event !is VideoRecordEvent.Status) {
                if (event is VideoRecordEvent.Start) {
                    fragment.updateUi(UiState.RECORDING)
                    return@h
                }
                if (event is VideoRecordEvent.Finalize) {
                    fragment.updateUi(UiState.FINALIZED)
                    return@h
                }
                if (event is VideoRecordEvent.Pause) {
                    fragment.binding.pauseResumeButton
                        .setImageResource(R.drawable.resume_ic)
                    return@h
                }
                if (event is VideoRecordEvent.Resume) {
                    fragment.binding.pauseResumeButton
                        .setImageResource(R.drawable.pause_ic)
                    return@h
                }
            }
        })
        if (event is VideoRecordEvent.Finalize) {
            if (!event.hasError()) {
                try {
                    // launchWhenResumed holds the navigation until the fragment is resumed, so a
                    // recording finished in the background navigates on return.
                    fragment.lifecycleScope
                        .launchWhenResumed {
                            fragment.findNavController()
                                .navigate(
                                    ToPreviewDirections(
                                        event.outputResults
                                            .outputUri, CameraType.VIDEO, fragment
                                            .navArgs
                                            .workId,
                                        fragment.navArgs
                                            .videoQuality, fragment
                                            .navArgs
                                            .workTitle,
                                        fragment.navArgs
                                            .applyTo
                                    )
                                )
                        }
                    return
                } catch (exception: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception)
                    return
                }
            }
            // The error path logs the numeric error code, then records the cause if the event
            // carries one.
            FirebaseCrashlytics.getInstance()
                .log("VideoRecordEvent.Finalize error core " + event.error)
            val cause = event.cause
            if (cause != null) {
                FirebaseCrashlytics.getInstance().recordException(cause)
            }
        }
    }
}
