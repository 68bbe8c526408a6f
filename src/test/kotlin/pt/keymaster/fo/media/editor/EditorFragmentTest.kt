/*
 * Drives the photo editor end to end under Robolectric with native graphics, so strokes are really
 * rendered and can be read back as pixels. Each test calls openEditor, which starts MediaActivity
 * on the preview destination for the capture written in setUp and then navigates to the editor
 * with the same directions the preview builds. The tests then work the editor through clicks and
 * touch events only. click moves the fake clock past the debounce first, idle drains the main
 * looper, and waitFor polls for work that other threads finish. Outcomes are read from the
 * DrawingView's path lists, rendered pixels, the test WorkManager database, toasts and dialogs.
 */
package pt.keymaster.fo.media.editor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.FirebaseApp
import app.editor.TextEditorDialog
import app.editor.uploadImageEdited
import app.media.preview.ToEditorDirections
import app.ui.color.ColorPickerAdapter
import ja.burhanrashid52.photoeditor.DrawingView
import ja.burhanrashid52.photoeditor.SaveSettings
import java.io.File
import java.time.Duration
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import pt.keymaster.fo.FoApplication
import pt.keymaster.fo.R
import pt.keymaster.fo.media.main.MediaActivity
import pt.keymaster.fo.media.work.UploadImageEditedWorker

/** The photo editor, opened in MediaActivity from the preview with the directions the preview uses. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorFragmentTest {
    /**
     * Typed as FoApplication because setUp needs its workManagerConfiguration.
     */
    private val app = ApplicationProvider.getApplicationContext<FoApplication>()
    /**
     * Rewritten before every test. The save test expects the editor to delete it once the edited
     * copy is queued.
     */
    private val photo = File(app.cacheDir, "capture.jpg")
    /**
     * Set only by openEditor, so navHost, editor and any use of the activity must come after that
     * call.
     */
    private lateinit var activity: MediaActivity

    @Before
    fun setUp() {
        // Test WorkManager with the app's own configuration, so the editor's upload request is
        // stored in an inspectable database instead of running.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        // Firebase as the manifest's init provider starts it (a failed save reports to Crashlytics), with a
        // default uncaught handler so Crashlytics doesn't end the JVM when Firebase Sessions throws here.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        // The guard keeps a later test in the same process from initializing Firebase a second
        // time.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // A 240x240 all-white JPEG at quality 90. Since white has green 255, any strongly red
        // pixel in the saved image must come from a stroke.
        photo.outputStream().use {
            Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
    }

    /**
     * Runs every task queued on the paused main looper, including UI updates and coroutine
     * resumptions dispatched to Main.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper run until [done], for work that other threads finish. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // The deadline is wall-clock because the awaited work runs on real threads, and the fake
        // clock does not advance by itself.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            // Sleeping gives the background threads time to run, and idle then delivers whatever
            // they posted to the main thread.
            Thread.sleep(10)
            idle()
        }
    }

    private fun click(view: View) {
        // Every click moves the clock a second forward, so consecutive clicks in one test are
        // never dropped as repeats.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // past the click debounce
        view.performClick()
        idle()
    }

    /** MediaActivity on the preview of a camera photo, which opens the editor with its directions. */
    private fun openEditor(): EditorFragment {
        // These extras put the activity on the preview of a camera JPEG for work W5. The values
        // W5, Obra and all reappear in the save test's check of the upload input.
        val intent = Intent(app, MediaActivity::class.java).putExtra("startDest", "PREVIEW_KEY")
            .putExtra("workId", "W5").putExtra("uri", Uri.fromFile(photo)).putExtra("mimeType", "image/jpeg")
            .putExtra("photoQuality", 1).putExtra("workTitle", "Obra").putExtra("applyTo", "all")
        // setup() takes the activity through create, start, resume and visible, so the nav host
        // exists before navigating.
        activity = Robolectric.buildActivity(MediaActivity::class.java, intent).setup().get()
        // The bitmap is decoded from the capture's bytes. It is passed together with the file and
        // the same work id, quality, title and apply-to values that the intent carries.
        navHost().navController.navigate(ToEditorDirections("W5", photo.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }, photo, false, 1, "Obra", "all"))
        idle()
        // The !! fails at once unless navigation left exactly one EditorFragment.
        return editor()!!
    }

    /**
     * Returns null when there is no editor, and also when there are several.
     */
    private fun editor() = navHost().childFragmentManager.fragments.filterIsInstance<EditorFragment>().singleOrNull()

    private fun navHost() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * The brush canvas is the editor view's only DrawingView child, and single() throws otherwise.
     */
    private fun drawingView(fragment: EditorFragment) = fragment.binding!!.editor.children.filterIsInstance<DrawingView>().single()

    /** Drags a finger across the picture. */
    private fun stroke(view: View) {
        // All four events share one down time, so they form one gesture. It runs diagonally from
        // (20,20) to (200,200) and crosses (80,80), the pixel the eraser test samples.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 80f, MotionEvent.ACTION_MOVE to 140f, MotionEvent.ACTION_UP to 200f)
            .forEach { (action, at) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, at, 0)) }
        idle()
    }

    private fun palette(list: RecyclerView): List<View> {
        // A RecyclerView outside a laid-out window has no child views until it is measured and
        // laid out. The 2000x200 bounds let the swatch positions the tests click exist as
        // children.
        list.measure(0, 0)
        list.layout(0, 0, 2000, 200)
        return list.children.toList()
    }

    @Test
    fun brushStrokeUndoAndRedo() {
        val fragment = openEditor()
        val binding = fragment.binding!!
        // Brush mode has to be on before a stroke is recorded.
        click(binding.brush)
        val drawing = drawingView(fragment)
        stroke(drawing)
        // first holds the drawn strokes and second the undone ones. Undo moves the single stroke
        // from first to second, and redo moves it back.
        assertEquals(1, drawing.drawingPath.first.size)
        click(binding.undo)
        assertEquals(0, drawing.drawingPath.first.size)
        assertEquals(1, drawing.drawingPath.second.size)
        click(binding.redo)
        assertEquals(1, drawing.drawingPath.first.size)
        assertEquals(0, drawing.drawingPath.second.size)
    }

    @Test
    fun eraserWipesOutTheBrush() {
        val fragment = openEditor()
        val drawing = drawingView(fragment)
        click(fragment.binding!!.brush)
        stroke(drawing)
        // Alpha 255 at (80,80) shows that the brush painted the diagonal. Alpha 0 after erasing
        // along the same path shows the pixel was cleared to transparent, not painted over.
        assertEquals(255, Color.alpha(pixels(drawing).getPixel(80, 80)))
        click(fragment.binding!!.eraser)
        stroke(drawing)
        assertEquals(0, Color.alpha(pixels(drawing).getPixel(80, 80)))
        assertTrue(fragment.binding!!.eraser.isSelected)
    }

    /**
     * Draws the view into a new ARGB bitmap of the view's size, so what is checked is what it
     * actually renders.
     */
    private fun pixels(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    @Test
    fun textLabelWithColourIsAddedAndRemoved() {
        val fragment = openEditor()
        val editor = fragment.binding!!.editor
        click(fragment.binding!!.text)
        // The text dialog is added to the parent fragment manager under its TAG, not to the
        // editor's own child manager.
        val dialog = fragment.parentFragmentManager.findFragmentByTag(TextEditorDialog.TAG) as TextEditorDialog
        val view = dialog.requireView()
        view.findViewById<EditText>(R.id.add_text_edit_text).setText("Parede norte")
        // Swatch 0 is expected to be red, as the text colour assertion below requires.
        click(palette(view.findViewById(R.id.add_text_color_picker_recycler_view))[0])
        click(view.findViewById(R.id.add_text_done_tv))

        // The label is the one editor child that holds the text view id. single throws if the
        // label was not added, or was added twice.
        val label = editor.children.single { it.findViewById<TextView>(R.id.tvPhotoEditorText) != null }
        val text = label.findViewById<TextView>(R.id.tvPhotoEditorText)
        assertEquals("Parede norte", text.text.toString())
        assertEquals(app.getColor(R.color.red), text.currentTextColor)
        assertEquals("Fotografia guardada", fragment.binding!!.label.text.toString())

        // The close icon removes the whole label view from the editor, not just its text.
        click(label.findViewById<ImageView>(R.id.imgPhotoEditorClose))
        assertFalse(editor.children.contains(label))
    }

    @Test
    fun shapeTakesSizeOpacityAndColourFromTheSheet() {
        val fragment = openEditor()
        click(fragment.binding!!.brush)
        // Clicking the brush adds the shape bottom sheet, and its controls are set directly.
        val sheet = fragment.shapeBSFragment.requireView()
        assertTrue(fragment.shapeBSFragment.isAdded)
        // Progress 40 and 128 are expected to come out unchanged as stroke width 40 and paint
        // alpha 128.
        sheet.findViewById<SeekBar>(R.id.seekBarSize).progress = 40
        sheet.findViewById<SeekBar>(R.id.seekBarOpacity).progress = 128
        val palette = sheet.findViewById<RecyclerView>(R.id.rvColorPicker)
        // The palette is expected to hold 13 colours, with no swatch repeated.
        assertEquals(13, (palette.adapter as ColorPickerAdapter).colors.toSet().size) // no swatch repeated
        click(palette(palette)[5])
        val drawing = drawingView(fragment)
        stroke(drawing)
        val paint = drawing.drawingPath.first.single()!!.paint
        assertEquals(40f, paint.strokeWidth)
        assertEquals(128, paint.alpha)
        // Both sides are masked with 0xFFFFFF to drop the alpha byte, which the opacity setting
        // changed to 128. Only the RGB of swatch 5 must match blue.
        assertEquals(app.getColor(R.color.blue) and 0xFFFFFF, paint.color and 0xFFFFFF)
    }

    @Test
    fun saveWritesTheEditedJpegAndEnqueuesItsUpload() {
        val fragment = openEditor()
        click(fragment.binding!!.brush)
        val sheet = fragment.shapeBSFragment.requireView()
        sheet.findViewById<SeekBar>(R.id.seekBarSize).progress = 60
        // Red swatch with size 60, so the stroke leaves a wide band for the red-pixel count below.
        click(palette(sheet.findViewById(R.id.rvColorPicker))[0])
        stroke(drawingView(fragment))
        click(fragment.binding!!.save)
        // The JPEG is written on the IO dispatcher before the upload is queued.
        val specs = (WorkManager.getInstance(app) as WorkManagerImpl).workDatabase.workSpecDao()
        // Both conditions must hold: the upload spec is stored, and the view model has flagged
        // workStarted.
        waitFor("the upload request") { specs.getAllWorkSpecIds().isNotEmpty() && fragment.viewModel.uiState.value.workStarted }
        // One more drain, so the UI reacts to workStarted and shows the success dialog.
        idle()

        val work = specs.getWorkSpec(specs.getAllWorkSpecIds().single())!!
        assertEquals(UploadImageEditedWorker::class.java.name, work.workerClassName)
        // The saved file's path comes from the worker input, so the test examines exactly the file
        // that the upload would send.
        val saved = File(work.input.getString("file_path")!!)
        assertEquals(listOf("W5", "Obra", "all"), listOf("work_id", "work_title", "apply_to").map { work.input.getString(it) })
        val bytes = saved.readBytes()
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // A JPEG starts with the start-of-image marker bytes FF D8.
        assertEquals(listOf(0xFF, 0xD8), listOf(bytes[0].toInt() and 0xFF, bytes[1].toInt() and 0xFF)) // a JPEG
        // Counts image columns that hold at least one pixel with red above 200 and green below
        // 120. The white background never qualifies, so more than 10 such columns means the stroke
        // was flattened into the saved picture.
        val red = (0 until image.width).count { x -> (0 until image.height).any { y -> image.getPixel(x, y).let { Color.red(it) > 200 && Color.green(it) < 120 } } }
        assertTrue("the stroke is in the saved picture", red > 10)
        assertFalse(photo.exists()) // the original capture is disposed of
        val success = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(success.isShowing)
        assertEquals("Fotografia enviada", success.findViewById<TextView>(R.id.tvMessagePrimary)!!.text.toString())
        // OK on the success dialog is expected to finish the whole activity.
        click(success.findViewById(R.id.btnOk)!!)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedSaveShowsTheErrorAndUnlocksTheEditor() {
        val fragment = openEditor()
        val binding = fragment.binding!!
        // Sets the sending state straight through the view model, to check that the controls lock
        // without a real save.
        fragment.viewModel.uiState.value = fragment.viewModel.uiState.value.copy(isSending = true)
        idle()
        assertFalse(binding.save.isEnabled)
        // The target lies in a "missing" directory that this test never creates, and the error
        // path is expected to follow.
        fragment.lifecycleScope.launch { uploadImageEdited(fragment, File(app.cacheDir, "missing/edit.jpg"), SaveSettings.Builder()) }
        waitFor("the error") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Ocorreu um erro. Tente novamente.", ShadowToast.getTextOfLatestToast())
        // After the failure, save and undo are enabled again, isSending is cleared, no success
        // dialog is showing, and nothing was queued under the worker's class-name tag.
        assertTrue(binding.save.isEnabled && binding.undo.isEnabled)
        assertFalse(fragment.viewModel.uiState.value.isSending)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(UploadImageEditedWorker::class.java.name).get().isEmpty())
    }

    @Test
    fun backAsksForConfirmationThenLeaves() {
        val fragment = openEditor()
        // Goes through the dispatcher, so the editor's registered back callback handles it.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Sair sem guardar as alterações?", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Confirming removes the editor from the nav host's fragments.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        assertFalse(navHost().childFragmentManager.fragments.contains(fragment))
    }

    @Test
    fun backWhileOfflineIsIgnored() {
        openEditor()
        // May be null if no dialog has been shown yet. Only its identity is compared afterwards.
        val before = ShadowDialog.getLatestDialog()
        // A visible no_internet view is the offline condition here. While it shows, back must open
        // no confirmation, so the latest dialog stays the same instance.
        activity.findViewById<View>(R.id.no_internet).visibility = View.VISIBLE
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertSame(before, ShadowDialog.getLatestDialog())
    }
}
