/*
 * Runs a video capture screen on CameraX. The view is inflated and each required control is
 * checked, then click, pinch and back handlers are attached, while a coroutine built from
 * CameraSetupCoroutine is launched on the fragment's lifecycleScope as soon as the fragment is
 * constructed. bindCamera picks a camera from cameraList by cameraIndex, maps the videoQuality
 * navigation argument to a Quality, sizes the preview to match, and binds Preview and VideoCapture
 * to the view lifecycle. Recording state is kept in public fields that the capture helper classes
 * read and write through alias properties, and updateUi and setButtonsEnabled turn that state into
 * button visibility and enablement.
 */
package pt.keymaster.fo.media.capture

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.addCallback
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.await
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.viewbinding.ViewBindings
import logging.AppHolder
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.capture.actions.CameraSetupCoroutine
import app.capture.actions.CaptureClickHandler
import app.capture.actions.CaptureEventListener
import app.capture.actions.CaptureFragmentArgs
import app.capture.actions.RecordingTimer
import app.capture.actions.ReleaseCameraCoroutine
import databinding.CaptureBinding
import app.executor.AppExecutors
import app.camera.nav.ZoomGestureListener
import app.camera.nav.PreviewTouchListener as ZoomTouchListener
import java.util.concurrent.TimeUnit
import app.media2.ClickBinder

/**
 * Video capture screen backed by CameraX.
 *
 * The fragment coordinates the UI ([CaptureBinding]) with a [Recorder] and exposes
 * controls for recording, pausing, stopping, zooming and switching between the
 * available cameras.
 */
@Suppress("TooManyFunctions")
@AndroidEntryPoint(Fragment::class)
class CaptureFragment : Hilt_CaptureFragment() {
    /**
     * Injected by Hilt; appExecutors returns this same instance under a second name.
     */
    @Inject
    lateinit var logger: AppExecutors
    /** CaptureClickHandler reads the executors under this name. */
    val appExecutors get() = logger

    companion object {
        const val DEFAULT_FLAG = 0

        /**
         * 30 seconds, which is 30,000 ms; bindCamera passes it to each new RecordingTimer.
         */
        val MAX_DURATION_MILLIS: Long = TimeUnit.SECONDS.toMillis(30)
    }

    /**
     * Created in bindCamera only after bindToLifecycle returns, so anything touching it earlier
     * must check isInitialized as onStop does.
     */
    lateinit var countDownTimer: RecordingTimer
    var startTimeMillis: Long = 0L
    var recording: Recording? = null
    var recordEvent: VideoRecordEvent? = null
    var isRecording = false
    // The capture helpers read and write the two fields above under these names.
    var recordingState: VideoRecordEvent? by this::recordEvent
    var recordingActive: Boolean by this::isRecording

    /**
     * bindCamera finishes the activity when this is empty, and setButtonsEnabled keeps flipCamera
     * disabled while it holds one entry or none.
     */
    val cameraList = ArrayList<CameraSelector>()
    /** The name CameraSetupCoroutine and CaptureClickHandler use for cameraList. */
    val cameraSelectors get() = cameraList
    lateinit var videoCapture: VideoCapture<Recorder>
    lateinit var camera: Camera
    /**
     * Not kept in range here; bindCamera reduces it modulo the list size, so index 3 with 2
     * cameras selects entry 1. A failed bind resets it to 0.
     */
    var cameraIndex = 0

    lateinit var binding: CaptureBinding

    val navArgs: CaptureFragmentArgs by navArgs()

    /**
     * Launched in a property initializer, so the coroutine starts at construction on the
     * fragment's own lifecycleScope, not the view's.
     */
    var initJob: Job? = lifecycleScope.launch(block = CameraSetupCoroutine(this))

    /**
     * One listener instance is kept for the fragment's lifetime and shared by whoever registers
     * for recording events.
     */
    val recordingListener = CaptureEventListener(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each lookup first stores its id in missingId, so when a view is absent the exception
        // after the nested ifs names exactly the first one that was missing.
        val view = inflater.inflate(2131492915, container, false)
        // Id of the view being looked up, reported when it is missing
        var missingId = 2131296376
        val flipCamera = ViewBindings.findChildViewById<ImageButton>(view, 2131296376)
        if (flipCamera != null) {
            missingId = 2131296381
            val recordButton = ViewBindings.findChildViewById<ImageButton>(view, 2131296381)
            if (recordButton != null) {
                missingId = 2131296415
                val counter = ViewBindings.findChildViewById<TextView>(view, 2131296415)
                if (counter != null) {
                    // The result of this lookup is discarded, so this guideline is not required
                    // and is not set in missingId.
                    ViewBindings.findChildViewById<Guideline>(view, 2131296519)
                    missingId = 2131296546
                    val light = ViewBindings.findChildViewById<ImageButton>(view, 2131296546)
                    if (light != null) {
                        missingId = 2131296672
                        val pause = ViewBindings.findChildViewById<ImageButton>(view, 2131296672)
                        if (pause != null) {
                            missingId = 2131296681
                            val previewView = ViewBindings.findChildViewById<PreviewView>(view, 2131296681)
                            if (previewView != null) {
                                missingId = 2131296769
                                val stopButton = ViewBindings.findChildViewById<ImageButton>(view, 2131296769)
                                if (stopButton != null) {
                                    missingId = 2131296840
                                    // This guideline must exist, but it is only checked and is not
                                    // passed into CaptureBinding.
                                    if (ViewBindings.findChildViewById<Guideline>(view, 2131296840) != null) {
                                        missingId = 2131296866
                                        val zoomin = ViewBindings.findChildViewById<ImageButton>(view, 2131296866)
                                        if (zoomin != null) {
                                            missingId = 2131296867
                                            val zoomout =
                                                ViewBindings.findChildViewById<ImageButton>(view, 2131296867)
                                            if (zoomout != null) {
                                                binding = CaptureBinding(
                                                    view as ConstraintLayout,
                                                    flipCamera,
                                                    recordButton,
                                                    counter,
                                                    light,
                                                    pause,
                                                    previewView,
                                                    stopButton,
                                                    zoomin,
                                                    zoomout
                                                )
                                                return binding!!.root
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric id into its
        // "package:type/entry" form for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onStop() {
        super.onStop()
        // The timer exists only once the camera has been bound.
        if (::countDownTimer.isInitialized) {
            // Cancelling when the fragment stops keeps the timer from ticking while the screen is
            // not visible.
            countDownTimer.cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each control gets its own CaptureClickHandler holding the fragment and a distinct
        // integer.
        binding!!.flipCamera.apply {
            ClickBinder.bind(this, CaptureClickHandler(this@CaptureFragment, 4))
            // flipCamera and recordButton both start disabled and only become usable when
            // bindCamera calls setButtonsEnabled(true).
            isEnabled = false // Enabled once the camera is bound
        }

        binding!!.zoomin.apply {
            ClickBinder.bind(this, CaptureClickHandler(this@CaptureFragment, 5))
        }

        binding!!.zoomout.apply {
            ClickBinder.bind(this, CaptureClickHandler(this@CaptureFragment, 6))
        }

        // Pinch to zoom
        val scaleGestureDetector = ScaleGestureDetector(
            requireContext(),
            ZoomGestureListener(this, 1)
        )
        // The touch listener wraps the scale detector, so pinch gestures on the preview reach
        // ZoomGestureListener.
        binding!!.previewView.let { preview ->
            preview.setOnTouchListener(
                ZoomTouchListener(
                    1,
                    scaleGestureDetector,
                    this
                )
            )
        }

        binding!!.recordButton.apply {
            ClickBinder.bind(this, CaptureClickHandler(this@CaptureFragment, 7))
            isEnabled = false
        }

        binding!!.pause.apply {
            ClickBinder.bind(this, CaptureClickHandler(this@CaptureFragment, 8))
        }

        binding!!.stopButton.apply {
            ClickBinder.bind(this, CaptureClickHandler(this@CaptureFragment, 1))
            // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the other
            // controls do not shift when it appears.
            visibility = View.INVISIBLE // Shown while recording
        }

        // Tied to viewLifecycleOwner, so this coroutine is cancelled when the view is destroyed
        // rather than when the fragment is.
        viewLifecycleOwner.lifecycleScope.launch(block = ReleaseCameraCoroutine(this))
        // Passing false clears FLAG_NOT_TOUCHABLE and releases the orientation on each new view;
        // the back callback below is also bound to the view lifecycle and removed with it.
        setFullscreenOrientation(false)

        // Handle back press
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressed = CaptureClickHandler(this, 0)
        )
    }

    /**
     * Materialize current [UiState], toggling overlays like start/stop buttons and timer.
     */
    fun updateUi(state: UiState) {
        binding?.let {
            when (state) {
                // IDLE shows every control but leaves enablement as it was.
                UiState.IDLE -> {
                    it.flipCamera.visibility = View.VISIBLE
                    it.stopButton.visibility = View.GONE
                    it.recordButton.visibility = View.VISIBLE
                    it.counter.visibility = View.GONE
                    it.pause.visibility = View.GONE

                    it.zoomout.visibility = View.VISIBLE
                    it.zoomin.visibility = View.VISIBLE
                    it.light.visibility = View.VISIBLE
                }

                // RECORDING hides flip and record with INVISIBLE so the stop and pause buttons
                // take their place, and enables all controls.
                UiState.RECORDING -> {
                    it.flipCamera.visibility = View.INVISIBLE
                    it.stopButton.visibility = View.VISIBLE
                    it.recordButton.visibility = View.INVISIBLE
                    it.counter.visibility = View.VISIBLE
                    it.pause.visibility = View.VISIBLE

                    it.zoomout.visibility = View.VISIBLE
                    it.zoomin.visibility = View.VISIBLE
                    it.light.visibility = View.VISIBLE
                    setButtonsEnabled(true)
                }

                // FINALIZED does not touch flipCamera or recordButton, so their visibility stays
                // whatever the previous state left.
                UiState.FINALIZED -> {
                    it.stopButton.visibility = View.GONE
                    it.counter.visibility = View.GONE
                    it.pause.visibility = View.GONE
                    it.zoomout.visibility = View.GONE
                    it.zoomin.visibility = View.GONE
                    it.light.visibility = View.GONE
                }

                else -> {
                    // Any other state, which here is RECOVERY, changes no views and is only
                    // logged.
                    AppHolder.logger.error()
                }
            }
        }
    }

    /**
     * Binds the preview and video capture use cases to the view lifecycle, sizing the
     * preview and preparing the recorder for the requested [Quality].
     */
    suspend fun bindCamera() {
        // CameraX binding
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        // Suspends until the process-wide provider is ready, without blocking the main thread.
        val cameraProvider = cameraProviderFuture.await()

        // With no cameras nothing is bound; the activity is finished and the function returns
        // early.
        if (cameraList.isEmpty()) {
            AppHolder.logger.log()
            requireActivity().finish()
            return
        }

        //Wrap around using the mod operator (%), which keeps the index
        // within bounds of the cameras.
        val cameraSelector = cameraList[cameraIndex % cameraList.size]

        // 1 maps to FHD, 2 to HD and 3 to SD; any other value, including 0, asks for HIGHEST.
        val requested =
            when (navArgs.videoQuality) {
                1 -> Quality.FHD
                2 -> Quality.HD
                3 -> Quality.SD
                else -> Quality.HIGHEST
            }
        // If the device cannot record the requested quality, CameraX falls back to the closest
        // quality at or below SD, and to the closest higher one if none exists.
        val qualitySelector = QualitySelector.from(
            requested,
            FallbackStrategy.higherQualityOrLowerThan(Quality.SD)
        )

        // Adjust preview aspect ratio based on the selected quality and current orientation
        binding!!.previewView.let { preview ->
            val params = preview.layoutParams as ConstraintLayout.LayoutParams
            // The preview's constraint ratio follows the requested quality rather than the one
            // CameraX finally picks.
            val isPortrait =
                this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            val (w, h) =
                when (requested) {
                    Quality.UHD, Quality.FHD, Quality.HD -> 16 to 9
                    Quality.SD -> 4 to 3
                    else -> 16 to 9
                }
            // The dimension ratio string puts the fixed axis first: FHD in portrait gives "V,9:16"
            // and SD in landscape gives "H,4:3".
            params.dimensionRatio = if (isPortrait) "V,$h:$w" else "H,$w:$h"
            preview.layoutParams = params
        }

        val preview = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build()
        preview.setSurfaceProvider(binding!!.previewView.surfaceProvider)

        val recorder = Recorder.Builder().setQualitySelector(qualitySelector).build()

        // A new Recorder and VideoCapture are built on every bind, so an earlier videoCapture
        // reference is stale after a camera switch.
        videoCapture = VideoCapture.withOutput(recorder)

        // unbindAll runs first so the previous camera's use cases are released before the new
        // selector is bound; a use case cannot be bound to two cameras at once.
        try {
            // Clear current camera and add camera to the specified lifecycleOwner
            cameraProvider.unbindAll()

            val owner = viewLifecycleOwner
            camera = cameraProvider.bindToLifecycle(owner, cameraSelector, videoCapture, preview)

            // A fresh timer is created on each successful bind with the full 30-second limit.
            countDownTimer = RecordingTimer(MAX_DURATION_MILLIS, this)

            // Observes torch state changes
            camera.cameraInfo.torchState.observe(
                owner,
                Observer(CaptureClickHandler(this, 2))
            )

            // The light handler is attached only here, once camera exists for it to act on.
            binding!!.light.apply {
                ClickBinder.bind(this, CaptureClickHandler(this@CaptureFragment, 3))
            }
        } catch (error: Exception) {
            // On failure the UI returns to IDLE and cameraIndex goes back to 0, so the next bind
            // starts from the first camera.
            AppHolder.logger.error(error)

            // Re-enable UI on error
            setButtonsEnabled(true)
            updateUi(UiState.IDLE)
            cameraIndex = 0
        }
        // Re-enable UI
        setButtonsEnabled(true)
    }

    /**
     * Toggles the flip, record, stop, pause and light controls together; the zoom buttons are left
     * alone.
     */
    fun setButtonsEnabled(enabled: Boolean) {
        binding!!.apply {
            val controls =
                arrayOf(
                    flipCamera,
                    recordButton,
                    stopButton,
                    pause,
                    light
                )

            for (item in controls) item.isEnabled = enabled

            // Applied after the loop so it overrides enabled = true: with a single camera
            // flipCamera stays disabled.
            if (cameraList.size <= 1) {
                flipCamera.isEnabled = false // disabled if only one camera
            }
        }
    }

    /**
     * Locks the requested orientation to the current display rotation, or clears the
     * not-touchable window flag and releases the orientation.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun setFullscreenOrientation(lock: Boolean) {
        // With lock true, the current display rotation is turned into a fixed orientation, so
        // ROTATION_90 gives SCREEN_ORIENTATION_LANDSCAPE.
        @Suppress("DEPRECATION")
        requireActivity().requestedOrientation =
            if (lock) {
                // API 30 and later read the rotation from the context's display; older releases
                // use WindowManager.defaultDisplay. Either may give null when no display is
                // available.
                val displayRotation =
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        requireContext().display?.rotation
                    } else {
                        @Suppress("DEPRECATION")
                        (
                            requireContext().getSystemService(Context.WINDOW_SERVICE)
                                as WindowManager
                            ).defaultDisplay
                            ?.rotation
                    }

                // A null or unrecognised rotation falls through to the else branch and locks to
                // reverse landscape.
                when (displayRotation) {
                    Surface.ROTATION_0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_180 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    else -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                }
            } else {
                // Unlocking also clears FLAG_NOT_TOUCHABLE so the window receives touches again.
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                ActivityInfo.SCREEN_ORIENTATION_FULL_USER // Released
            }
    }
}
