/*
 * Shows a back-camera preview and prepares still capture, with a button that cycles the flash
 * mode. onCreateView inflates the binding. onViewCreated makes a single-thread executor, registers
 * a key-event receiver for local broadcasts and a back handler, then runs a setup task once the
 * preview view is laid out. initializeCamera fetches the process camera provider and calls
 * bindUseCases. bindUseCases picks an aspect ratio from the window bounds and a target size from
 * the photoQuality argument, builds Preview and ImageCapture with one shared selector and binds
 * both to this fragment. onDestroyView releases the binding, the executor and the receiver.
 */
package pt.keymaster.fo.media.camera

import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.await
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.window.layout.WindowMetricsCalculator
import app.camera.nav.CameraFragmentArgs
import app.camera.nav.CaptureSizeFilter as ResolutionFilter
import app.camera.nav.CameraActions
import app.camera.nav.CameraSetupTask
import app.camera.nav.ObserverFunctionAdapter
import databinding.PreviewBinding
import app.media2.bind
import logging.AppHolder
import pt.keymaster.fo.R
import receivers.KeyEventReceiver
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Fragment that runs the camera preview and the image capture use case.
 */
class CameraFragment :
    Fragment() {

    private val navArgs: CameraFragmentArgs by navArgs()
    /**
     * Exposes the navigation arguments to other classes; their photoQuality picks the capture size
     * in bindUseCases.
     */
    val args get() = navArgs

    private lateinit var windowMetricsCalculator: WindowMetricsCalculator

    /**
     * Non-null only between onCreateView and onDestroyView; the binding!! calls below throw if
     * they run after the view is gone.
     */
    var binding: PreviewBinding? = null

    /**
     * Created in onViewCreated and shut down in onDestroyView, so each new view gets a fresh
     * executor.
     */
    lateinit var cameraExecutor: ExecutorService

    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Set from FEATURE_CAMERA_FLASH; when false, the flash button leaves flashMode unchanged.
     */
    var hasFlash = false
    var torchEnabled = false
    /**
     * Kept across rebinds, because bindUseCases passes it to each new ImageCapture.
     */
    var flashMode: Int = ImageCapture.FLASH_MODE_OFF

    private lateinit var preview: Preview

    lateinit var imageCapture: ImageCapture
    lateinit var camera: Camera
    private lateinit var broadcastManager: LocalBroadcastManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val _binding = PreviewBinding.inflate(inflater, container, false)
        binding = _binding
        return _binding.root
    }

    override fun onDestroyView() {
        // Shut down our background executor
        binding = null
        super.onDestroyView()
        cameraExecutor.shutdown()
        // Pairs with the registration in onViewCreated, so the receiver gets no key events once
        // the view is gone.
        broadcastManager.unregisterReceiver(broadcastReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraExecutor = Executors.newSingleThreadExecutor()
        windowMetricsCalculator = WindowMetricsCalculator.getOrCreate()

        broadcastManager = LocalBroadcastManager.getInstance(view.context)
        // Only local broadcasts with this action reach the receiver.
        val filter = IntentFilter().apply {
            addAction("key_event_action")
        }
        broadcastManager.registerReceiver(broadcastReceiver, filter)

        hasFlash = requireContext().applicationContext
            .packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

        // Tied to the view's lifecycle, so the callback is removed with the view and a view made
        // again on return from the back stack adds no second one.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            findNavController().popBackStack()
        }

        // Wait for the views to be properly laid out
        binding!!.previewView.post {
            // Wires the controls, then starts the camera in the fragment's lifecycle scope.
            CameraSetupTask(this, 2).run()
        }
    }


    /**
     * Suspends until the provider future completes. bindUseCases must run after this, because it
     * throws IllegalStateException while cameraProvider is null.
     */
    suspend fun initializeCamera() {
        // CameraProvider
        cameraProvider = ProcessCameraProvider.getInstance(requireContext()).await()
        // Build and bind the camera use cases
        bindUseCases()
    }

    private val broadcastReceiver = KeyEventReceiver(this)

    /**
     * Declare and bind preview and capture use cases
     */
    fun bindUseCases() {
        // Get screen metrics used to setup camera for full screen resolution
        val metrics = windowMetricsCalculator.computeCurrentWindowMetrics(requireActivity()).bounds
        val logger = AppHolder.logger
        logger.logDebug(metrics.width().toString() + "x" + metrics.height())

        // Pick the supported aspect ratio closest to the screen's
        val width = metrics.width()
        val height = metrics.height()
        // The long side is divided by the short side, so orientation doesn't matter; for example,
        // 1080x2400 gives about 2.22.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // 2.22 is 0.44 from 16:9 and 0.89 from 4:3, so 16:9 is chosen; a 1200x1600 window gives
        // exactly 1.33, which picks 4:3, and ties also go to 4:3.
        val screenAspectRatio = if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
        logger.logDebug("Preview aspect ratio: $screenAspectRatio")

        // Reading display needs the view to be attached, which the posted setup in onViewCreated
        // ensures.
        val rotation: Int = binding!!.previewView.display.rotation

        val errorMessage = "Camera initialization failed."
        val cameraProvider = cameraProvider ?: throw IllegalStateException(errorMessage)

        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

        val portrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val quality: Int = navArgs.photoQuality
        // Quality 2 gives 720x1280 in portrait and 1280x720 in landscape; any value other than 1
        // to 3 gives no target size.
        val targetSize: Size? = if (portrait) {
            when (quality) {
                1 -> Size(1080, 1920)
                2 -> Size(720, 1280)
                3 -> Size(480, 852)
                else -> null
            }
        } else {
            when (quality) {
                1 -> Size(1920, 1080)
                2 -> Size(1280, 720)
                3 -> Size(852, 480)
                else -> null
            }
        }

        // Preview and ImageCapture both use this selector, so they share the same ratio strategy
        // and size filter.
        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy(screenAspectRatio, AspectRatioStrategy.FALLBACK_RULE_AUTO))
            .setResolutionFilter(ResolutionFilter(targetSize, portrait))
            .build()

        preview = Preview.Builder()
            .setResolutionSelector(resolutionSelector)
            // Set initial target rotation
            .setTargetRotation(rotation)
            .build()

        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setResolutionSelector(resolutionSelector)
            .setTargetRotation(rotation)
            .setFlashMode(flashMode)
            .build()

        // Drops use cases from any earlier bind, so a repeated call replaces them rather than
        // adding more.
        cameraProvider.unbindAll()

        // A binding failure is logged, not rethrown; camera then stays unassigned and the flash
        // button gets no handler.
        try {
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture)
            preview.setSurfaceProvider(binding!!.previewView.surfaceProvider)

            // Observing with viewLifecycleOwner removes the observer when the view is destroyed.
            camera.cameraInfo.torchState.observe(viewLifecycleOwner, ObserverFunctionAdapter(CameraActions(this, 1)))

            binding!!.light.bind {
                if (hasFlash) {
                    // The mode cycles AUTO to ON, ON to OFF, and OFF to AUTO, so the first tap
                    // from the default OFF gives AUTO.
                    flashMode = if (flashMode == ImageCapture.FLASH_MODE_AUTO) {
                        ImageCapture.FLASH_MODE_ON
                    } else if (flashMode == ImageCapture.FLASH_MODE_ON) {
                        ImageCapture.FLASH_MODE_OFF
                    } else {
                        ImageCapture.FLASH_MODE_AUTO
                    }
                    // The new mode is written to the bound ImageCapture, so the next capture uses
                    // it without a rebind.
                    imageCapture.flashMode = flashMode
                }

                // The icon shows the flash mode: off, on or auto.
                if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                    binding!!.light.setImageResource(R.drawable.flash_off24)
                } else {
                    val flashMode1 = flashMode
                    if (flashMode1 == ImageCapture.FLASH_MODE_ON) {
                        binding!!.light.setImageResource(R.drawable.flash_on24)
                    } else if (flashMode1 == ImageCapture.FLASH_MODE_AUTO) {
                        binding!!.light.setImageResource(R.drawable.flash_auto24)
                    }
                }
            }
        } catch (exc: Exception) {
            AppHolder.logger.logError(exc)
        }
    }
}
