/*
 * Shows a photo or video named by navigation arguments and lets the user retry, flip or send it.
 * onCreateView builds the binding from required child views. onViewCreated pads for the display
 * cutout, picks the video or image viewer by camera type, and routes back presses and button
 * clicks to PreviewClickListener, each with its own kind. Videos play straight from the uri on API
 * 29 and above; on older releases the file is handed to the media scanner first. View model state
 * is collected on the view's lifecycle scope, and the binding lives only between onCreateView and
 * onDestroyView.
 */
package pt.keymaster.fo.media.preview

import logging.AppHolder
import app.databinding.PreviewBinding
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import app.media.preview.FlowCollectLambda
import app.media.preview.PreviewClickListener
import app.media.preview.PreviewFragmentArgs
import app.media.preview.PreviewViewModel
import app.media.preview.ScanCompletedListener
import app.media2.FilePaths
import app.media2.ClickBinder.bind as bindClick
import app.ui.util.InsetsListener
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import kotlin.io.use
import kotlinx.coroutines.launch
import pt.keymaster.fo.media.model.CameraType

/**
 * Hilt injects through the generated Hilt_PreviewFragment base, and viewModels() scopes the view
 * model to this fragment.
 */
@AndroidEntryPoint(Fragment::class)
class PreviewFragment : Hilt_PreviewFragment() {

    /**
     * Non-null only from onCreateView to onDestroyView; reading binding outside that window, as in
     * a late callback, throws NullPointerException.
     */
    private var _binding: PreviewBinding? = null
    val binding get() = _binding!!

    val args by navArgs<PreviewFragmentArgs>()

    val viewModel: PreviewViewModel by viewModels()

    /**
     * Set here only on the API 29+ video path; finalUri throws while it is still null.
     */
    var contentUri: Uri? = null
    /** The scanned video's content uri, as FinalUriLambda plays it. */
    val finalUri get() = contentUri!!
    /**
     * Dismissed in onPause but kept until onDestroyView, so a paused fragment still holds it.
     */
    var dialog: AlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492917, container, false)
        // Id of the view looked up last, reported when it is missing
        var missingId = 2131296423
        // Each lookup runs only when the previous one succeeded, so missingId names the first
        // absent view in this order.
        val cutoutSafeArea = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId)
        if (cutoutSafeArea != null) {
            missingId = 2131296461
            val flip = ViewBindings.findChildViewById<MaterialButton>(view, missingId)
            if (flip != null) {
                missingId = 2131296528
                val imageViewer = ViewBindings.findChildViewById<ImageView>(view, missingId)
                if (imageViewer != null) {
                    missingId = 2131296691
                    val retry = ViewBindings.findChildViewById<MaterialButton>(view, missingId)
                    if (retry != null) {
                        missingId = 2131296726
                        val send = ViewBindings.findChildViewById<MaterialButton>(view, missingId)
                        if (send != null) {
                            missingId = 2131296842
                            val videoViewer = ViewBindings.findChildViewById<VideoView>(view, missingId)
                            if (videoViewer != null) {
                                // The cast assumes the inflated root is a ConstraintLayout; any
                                // other root type throws ClassCastException instead of the
                                // missing-view error.
                                val root = view as ConstraintLayout
                                _binding = PreviewBinding(
                                    root, cutoutSafeArea, flip, imageViewer, retry, send, videoViewer, 2
                                )
                                return binding.root
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        // Both references are dropped so the destroyed views aren't held while the fragment itself
        // stays on the back stack.
        dialog = null
        _binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        dialog?.dismiss()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // displayCutout exists only from API 28, so older devices get neither cutout padding nor
        // the insets listener.
        if (Build.VERSION.SDK_INT >= 28) {

            val clon = binding.cutoutSafeArea as ConstraintLayout
            // Pass paddings
            val safeInsets = clon.rootWindowInsets?.displayCutout
            // Insets are null until the view is attached; then the padding is left unchanged here
            // and later insets reach InsetsListener.
            if (safeInsets != null) {
                clon.setPadding(
                    safeInsets.safeInsetLeft,
                    safeInsets.safeInsetTop,
                    safeInsets.safeInsetRight,
                    safeInsets.safeInsetBottom
                )
            }
            clon.setOnApplyWindowInsetsListener(InsetsListener(clon))
        }

        if (args.cameraType == CameraType.VIDEO) {
            binding.videoViewer.visibility = View.VISIBLE
            binding.imageViewer.visibility = View.GONE

            // This check is > 28 while the cutout check is >= 28, so an API 28 device gets cutout
            // padding but takes the media-scanner path; API 29 plays the uri at once.
            if (Build.VERSION.SDK_INT > 28) {
                val uri = args.uri
                contentUri = uri
                playVideo(uri)
            } else {

                val uri = args.uri
                val context = requireContext()
                val path = FilePaths.getPath(context, uri)

                // With no resolvable path no scan starts, and the video viewer stays visible but
                // shows nothing.
                if (path != null) {
                    val paths = arrayOf<String?>(path)
                    MediaScannerConnection.scanFile(
                        this.context, paths, null, ScanCompletedListener(this)
                    )
                }
            }

        } else {
            binding.videoViewer.visibility = View.GONE
            binding.imageViewer.visibility = View.VISIBLE

            // Glide loads the uri asynchronously into imageViewer, with none of the size check
            // that playVideo makes.
            Glide
                .with(requireContext())
                .load(args.uri)
                .into(binding.imageViewer)
        }

        // The listener's second argument selects which action it runs
        // Tied to the view, so a view made again on return from the back stack adds no second one.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, onBackPressed = PreviewClickListener(this, 0)
        )

        bindClick(binding.retry as MaterialButton, PreviewClickListener(this, 1))

        // Only PHOTO shows flip; its click handler is still bound below while the button is
        // hidden.
        binding.flip.visibility =
            if (args.cameraType == CameraType.PHOTO) View.VISIBLE else View.GONE
        bindClick(binding.flip as MaterialButton, PreviewClickListener(this, 2))


        bindClick(binding.send as MaterialButton, PreviewClickListener(this, 3))

        // The state (buttons, dialogs, errors, exit, editor) is rendered by EditorStateCollector
        // kind 2 while the view is at least STARTED.
        viewLifecycleOwner.lifecycleScope.launch(block = FlowCollectLambda(this))
    }

    /**
     * Reads OpenableColumns.SIZE from the provider and plays only when it is positive and
     * FilePaths resolves a path; size 0 or missing logs an error, while a null path returns
     * without logging.
     */
    fun playVideo(uri: Uri) {
        val contentResolver = requireContext().contentResolver
        var fileSize: Long? = null
        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val size = cursor.getColumnIndex(OpenableColumns.SIZE)
            // An empty cursor or one without a size column leaves fileSize null.
            if (cursor.moveToFirst() && size >= 0) fileSize = cursor.getLong(size)
        }

        // fileSize is a var captured by the lambda, so Kotlin can't smart-cast it and needs the
        // explicit non-null assertion.
        if (fileSize != null && fileSize!! > 0) {
            val path = FilePaths.getPath(requireContext(), uri)
            if (path != null) {
                AppHolder.logger.logWarning()
                val mediaController = MediaController(requireContext())
                binding.videoViewer.apply {
                    setVideoURI(uri)
                    setMediaController(mediaController)
                    requestFocus()
                    start()
                    // A timeout of 0 keeps the playback controls on screen until they are hidden.
                    mediaController.show(0)
                }
            }
        } else {
            AppHolder.logger.logError()
        }
    }
}
