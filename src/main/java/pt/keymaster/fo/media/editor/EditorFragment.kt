// drawingView of PhotoEditorView is internal to the photo editor library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pt.keymaster.fo.media.editor

import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import app.binding.CaptureBinding
import app.dialog.DialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import app.editor.EditorActionCallback
import app.editor.EditorFragmentArgs
import app.editor.EditorViewModel
import app.editor.observeUiState
import app.editor.EditorStateCollector
import app.editor.EditorToolCallback
import app.editor.ShapeSliderFragment
import app.editor.uploadImageEdited
import app.photo.format
import app.photo.quality
import ja.burhanrashid52.photoeditor.PhotoEditorView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.SaveSettings
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder
import app.media2.bind

/**
 * Shows the photo from the navigation arguments in a PhotoEditorView, wires the toolbar buttons to
 * a PhotoEditor, and collects the view model's UI state while the view exists.
 */
@AndroidEntryPoint(Fragment::class)
class EditorFragment: Hilt_EditorFragment() {
    /**
     * Supplies the image loaded in onViewCreated and the photoQuality that saveEditedImage turns
     * into a JPEG quality.
     */
    private val editorNavArgs by navArgs<EditorFragmentArgs>()
    val viewModel by viewModels<EditorViewModel>()
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    var binding: CaptureBinding? = null
    /**
     * Built in onViewCreated; reading it earlier throws because it is lateinit.
     */
    lateinit var photoEditor: PhotoEditor
    /**
     * Created in onViewCreated with a link back to this fragment; shapeBSFragment throws if it is
     * read before then.
     */
    var backHandler: ShapeSliderFragment? = null
    /**
     * Backing store for shapeBuilder; null until the first read creates a default.
     */
    var editorConfig: ShapeBuilder? = null
    // The shape tools reach the sheet and the shape settings under these names.
    val shapeBSFragment: ShapeSliderFragment
        get() = backHandler!!
    /**
     * The first read creates a default ShapeBuilder and keeps it, so later reads and updateShape
     * all change the same instance.
     */
    var shapeBuilder: ShapeBuilder
        get() = editorConfig ?: ShapeBuilder().also { editorConfig = it }
        set(value) { editorConfig = value }
    /**
     * Cleared in onDestroyView so no dialog outlives the view.
     */
    var dialog: AlertDialog? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Lays out the editor again for the new configuration; it does nothing when no view
        // exists.
        binding?.editor?.requestLayout()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The layout is not attached to container here; the fragment manager attaches the returned
        // root.
        val view = inflater.inflate(2131492916, container, false)
        // Id of the first required view that is missing, reported below
        var missingId = 2131296370
        // Each step sets missingId before its lookup, so a failed lookup leaves missingId at the
        // failing id, and return@run jumps to the throw below.
        run {
            val brush = ViewBindings.findChildViewById<ImageView>(view, 2131296370) ?: return@run
            missingId = 2131296419
            val label = ViewBindings.findChildViewById<TextView>(view, 2131296419) ?: return@run
            missingId = 2131296464
            val editor = ViewBindings.findChildViewById<PhotoEditorView>(view, 2131296464) ?: return@run
            missingId = 2131296475
            val eraser = ViewBindings.findChildViewById<ImageView>(view, 2131296475) ?: return@run
            missingId = 2131296511
            // Only checked for presence; CaptureBinding does not keep this view.
            ViewBindings.findChildViewById<Guideline>(view, 2131296511) ?: return@run
            missingId = 2131296688
            val redo = ViewBindings.findChildViewById<ImageView>(view, 2131296688) ?: return@run
            missingId = 2131296694
            val revert = ViewBindings.findChildViewById<MaterialButton>(view, 2131296694) ?: return@run
            missingId = 2131296702
            val save = ViewBindings.findChildViewById<MaterialButton>(view, 2131296702) ?: return@run
            missingId = 2131296789
            val text = ViewBindings.findChildViewById<ImageView>(view, 2131296789) ?: return@run
            missingId = 2131296814
            // Only checked for presence; CaptureBinding does not keep this view.
            ViewBindings.findChildViewById<LinearLayout>(view, 2131296814) ?: return@run
            missingId = 2131296835
            val undo = ViewBindings.findChildViewById<ImageView>(view, 2131296835) ?: return@run
            val root = view as ConstraintLayout
            binding = CaptureBinding(root, brush, label, editor, eraser, redo, revert, save, text, undo)
            // Returns from onCreateView itself, so the throw below runs only when a lookup failed.
            return root
        }
        // Turns the failed id into its resource name for the exception message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        // The fragment can outlive its view, so the view references are dropped here.
        binding = null
        dialog = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Any confirm dialog still showing is closed when the fragment pauses.
        dialog?.dismiss()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new sheet is made each time the view is created.
        backHandler = ShapeSliderFragment()
            .also { it.editorFragment = this }
        // The callback is tied to this fragment's lifecycle and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            EditorActionCallback(this@EditorFragment, 0).invoke(this)
        }

        // Not null here, because onCreateView either set binding or threw.
        val localBinding = binding!!
        val c = requireContext()

        Glide.with(c)
            .asDrawable()
            .load(editorNavArgs.bitmap)
            .into(localBinding.editor.source)

        // The builder's fields are also assigned one by one before build() creates the editor from
        // them.
        val holder = PhotoEditor.Builder(c, localBinding.editor)
        holder.context = c
        holder.photoEditorView = localBinding.editor
        holder.imageView = localBinding.editor.source
        holder.drawingView = localBinding.editor.drawingView
        photoEditor = holder.build()

        // Runs in the view's scope, so collecting stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            observeUiState(this@EditorFragment)
        }
        localBinding.revert.bind {
            photoEditor.clearAllViews()
        }
        localBinding.save.bind {
            saveEditedImage()
        }
        localBinding.redo.bind {
            photoEditor.redo()
        }
        localBinding.undo.bind {
            photoEditor.undo()
        }
        localBinding.eraser.bind {
            EditorToolCallback(this, localBinding, 0).invoke(it)
            // The eraser only toggles its selected state; the text and brush buttons set the
            // drawing mode before their callback.
            localBinding.eraser.isSelected = !localBinding.eraser.isSelected
        }
        localBinding.text.bind {
            photoEditor.setBrushDrawingMode(false)
            EditorToolCallback(this, localBinding, 2).invoke(it)
        }
        localBinding.brush.bind {
            photoEditor.setBrushDrawingMode(true)
            EditorToolCallback(this, localBinding, 3).invoke(it)
        }
    }

    /**
     * Each new state goes to EditorStateCollector, which works on this fragment.
     */
    suspend fun handleNewState(state: EditorUiState) = EditorStateCollector(this, 0).emit(state)

    /** Changes the shape settings through listener, then draws with them. */
    fun updateShape(listener: (ShapeBuilder) -> Unit) {
        listener(shapeBuilder)
        // Passes the same instance that listener just changed, so the edits take effect on the
        // next shape drawn.
        photoEditor.setShape(shapeBuilder)
    }

    /**
     * editor, navArgs and args are aliases for viewModel and editorNavArgs.
     */
    val editor: EditorViewModel
        get() = viewModel
    val navArgs: EditorFragmentArgs
        get() = editorNavArgs
    val args: EditorFragmentArgs
        get() = editorNavArgs

    /**
     * Marks the state as sending, creates an empty JPEG file in the cache directory, picks a
     * quality from photoQuality, and starts the upload in the view's scope.
     */
    fun saveEditedImage(){
        viewModel.uiState.update { it.copy(isSending = true) }
        // The name has millisecond precision, so two saves in the same second get different files.
        val format = SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss-SSS",
            Locale.US
        ).format(
            System.currentTimeMillis()
        )
        val fileName = format + ".jpg"
        val outputFile = File(requireContext().cacheDir, fileName)
        // createNewFile returns false rather than throwing if the file already exists.
        outputFile.createNewFile()

        val saveSettings = SaveSettings.Builder().also { er ->
            er.format = Bitmap.CompressFormat.PNG
            er.quality = 100
        }
        saveSettings.format = Bitmap.CompressFormat.JPEG
        val photoQuality = navArgs.photoQuality
        // For example, photoQuality 1 gives 80, 2 or 3 gives 50, and 0 or any other value gives
        // 100.
        val quality: Int = when (photoQuality) {
            1 -> 80
            2, 3 -> 50
            0 -> 100
            else -> 100
        }
        saveSettings.quality = quality
        // A new builder that copies the chosen format and quality is what the upload receives.
        val saveRequest = SaveSettings.Builder()
            .also { er ->
                er.format = saveSettings.format
                er.quality = saveSettings.quality
            }

        viewLifecycleOwner.lifecycleScope.launch {
            // The upload is cancelled if the view is destroyed first.
            uploadImageEdited(this@EditorFragment, outputFile, saveRequest)
        }
    }
    /**
     * Asks for confirmation before leaving the editor: the negative button only closes the dialog,
     * and the positive one closes the shape sheet if it is added and pops the back stack.
     */
    fun showConfirmDialog() {
        val builder = DialogBuilder(requireContext())
        builder.setTitle(getString(2131886162))
        builder.setNegativeButton(getString(2131886158)) { dialog, _ ->
            dialog.dismiss() }
        builder.setPositiveButton(2131886161)
        { _, _ ->
            // Dismissing a sheet that was never shown would throw.
            if (shapeBSFragment.isAdded)
                this.backHandler?.dismiss()
            NavHostFragment
                .findNavController(this)
                .popBackStack()
        }
        // The listener does nothing; the dialog field keeps its value after dismissal.
        builder.setOnDismissListener { }
        // Kept in the field, so onPause dismisses it.
        dialog = builder.create()
        dialog?.show()
    }
}
