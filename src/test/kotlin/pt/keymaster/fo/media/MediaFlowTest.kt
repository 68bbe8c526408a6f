/*
 * Runs the media screens end to end on Robolectric, with CameraStandIn's cameras, shadows and
 * MediaStore in place of the hardware. Each test launches MediaActivity with a start destination
 * and the work extras. It then polls the main looper through await until the navigation host shows
 * the wanted fragment or a state is reached, since CameraX binds on its own threads. Taps advance
 * the clock first so the app's debounce lets them through. Captured files are checked through
 * CameraStandIn.saved and file(), and uploads through the database of a synchronous test
 * WorkManager.
 */
package pt.keymaster.fo.media

import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Looper
import android.os.Parcelable
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.video.VideoRecordEvent
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import pt.keymaster.fo.R
import pt.keymaster.fo.media.camera.CameraFragment
import pt.keymaster.fo.media.capture.CaptureFragment
import pt.keymaster.fo.media.main.MediaActivity
import pt.keymaster.fo.media.model.CameraType
import pt.keymaster.fo.media.model.FileTypeUi
import pt.keymaster.fo.media.preview.PreviewFragment
import pt.keymaster.fo.media.work.UploadImageFromCameraWorker
import pt.keymaster.fo.media.work.UploadVideoFromCameraWorker
import java.time.Duration

@RunWith(AndroidJUnit4::class)
@Config(shadows = [ShadowImageCapture::class, ShadowPendingRecording::class, ShadowRecording::class])
class MediaFlowTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Lazy, so the gallery video is inserted into CameraStandIn.saved only in tests that read it;
     * the photo and recording tests rely on saved holding just their own capture.
     */
    private val galleryUri by lazy { CameraStandIn.save(app.contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, CameraStandIn.mp4) }
    private var scenario: ActivityScenario<MediaActivity>? = null

    @Before
    fun setUp() {
        // Must come before any launch, as it clears saved and registers the cameras CameraX looks
        // for.
        CameraStandIn.install()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        // A SynchronousExecutor runs work on the calling thread, so an enqueued request and its
        // stored input are there as soon as send has run.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun tearDown() = scenario?.close() ?: Unit

    /**
     * Every launch carries the same work extras (id w7, both qualities 2, a title and applyTo),
     * which the tests find again in fragment args and work input. The scenario is kept for
     * tearDown and await.
     */
    private fun launch(startDest: String, uri: Uri? = null, mimeType: String? = null): ActivityScenario<MediaActivity> =
        ActivityScenario.launch<MediaActivity>(
            Intent(app, MediaActivity::class.java).putExtra("startDest", startDest).putExtra("workId", "w7")
                .putExtra("uri", uri as Parcelable?).putExtra("mimeType", mimeType).putExtra("photoQuality", 2)
                .putExtra("videoQuality", 2).putExtra("workTitle", "Obra").putExtra("applyTo", "item")
        ).also { scenario = it }

    /** Runs the main looper until [what] gives a value (the camera starts on its own threads). */
    private fun <T : Any> await(what: (MediaActivity) -> T?): T {
        // At most 200 rounds of idling plus a 25 ms sleep, about five seconds of waiting in all
        // before it fails.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            var found: T? = null
            // An exception in what, such as a binding not there yet, counts as no value, so the
            // next round tries again.
            scenario!!.onActivity { found = runCatching { what(it) }.getOrNull() }
            found?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /**
     * Null while the host shows a fragment of another type, so await keeps polling.
     */
    private inline fun <reified F : Fragment> screen(activity: MediaActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as? F

    /** A tap, once SafeClickListener's debounce window has passed. */
    private fun tap(view: View) {
        // Moving the clock a second before every tap also keeps two taps in a row from being
        // dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        scenario!!.onActivity { view.performClick() }
    }

    /**
     * The camera screen counts as ready only once its camera is bound.
     */
    private fun boundCamera() = await { screen<CameraFragment>(it)?.takeIf { f -> f.camera != null } }

    /**
     * The capture screen counts as ready once its countdown timer exists.
     */
    private fun boundCapture() = await { screen<CaptureFragment>(it)?.takeIf { f -> f.countDownTimer != null } }

    /** Takes a photo with the camera's button and returns the preview it reaches. */
    private fun photoInThePreview(): PreviewFragment {
        launch("CAMERA_KEY")
        tap(boundCamera().binding!!.captureButton)
        // 400 ms covers the 300 ms delay before ShadowImageCapture reports the photo saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        return await { screen<PreviewFragment>(it) }
    }

    /** The input of the one work request enqueued for [worker]. */
    private fun enqueuedInput(worker: Class<*>): androidx.work.Data {
        // WorkManager tags each request with its worker's class name; singleOrNull keeps await
        // polling until exactly one is there.
        val work = await { WorkManager.getInstance(app).getWorkInfosByTag(worker.name).get().singleOrNull() }
        // The input is read from the stored WorkSpec, looked up by the request's id.
        return WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.input
    }

    @Test
    fun eachStartDestinationShowsItsScreen() {
        launch("CAMERA_KEY")
        // The quality 2 here comes from the launch extras.
        assertEquals(2, boundCamera().args.photoQuality)
        scenario!!.close()
        launch("CAPTURE_KEY")
        assertEquals(2, boundCapture().navArgs.videoQuality)
        scenario!!.close()
        // With the video MIME type, the preview opens as a gallery video.
        launch("PREVIEW_KEY", galleryUri, "video/mp4")
        val preview = await { screen<PreviewFragment>(it) }
        assertEquals(listOf(galleryUri, CameraType.VIDEO, true), listOf(preview.args.uri, preview.args.cameraType, preview.args.isFromGallery))
    }

    @Test
    fun volumeDownTakesAPhotoThatReachesThePreview() {
        launch("CAMERA_KEY")
        boundCamera()
        // Past the debounce window, so the key press is not ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        scenario!!.onActivity { it.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val preview = await { screen<PreviewFragment>(it) }
        assertEquals(CameraStandIn.saved.single(), preview.args.uri)
        assertTrue(CameraStandIn.file(preview.args.uri).length() > 0)
        assertEquals(listOf(CameraType.PHOTO, false, "w7", 2, "Obra", "item"), preview.args.run { listOf(cameraType, isFromGallery, workId, photoQuality, workTitle, applyTo) })
    }

    @Test
    fun retryDiscardsTheCapturedPhoto() {
        val preview = photoInThePreview()
        tap(preview.binding.retry)
        // The view model signals exit after retry; by then the captured row's file must be gone
        // through the provider's delete.
        await { preview.viewModel.uiState.value.isExit.takeIf { exit -> exit } }
        assertTrue(!CameraStandIn.file(CameraStandIn.saved.single()).exists())
    }

    @Test
    fun recordingPausesAndStopsIntoThePreview() {
        launch("CAPTURE_KEY")
        val capture = boundCapture()
        tap(capture.binding.recordButton)
        await { capture.recordingState as? VideoRecordEvent.Start }
        assertEquals(View.VISIBLE, capture.binding.pause.visibility)
        tap(capture.binding.pause)
        await { capture.recordingState as? VideoRecordEvent.Pause }
        tap(capture.binding.stopButton)
        val preview = await { screen<PreviewFragment>(it) }
        // Stopping sends finalize with the saved row, which the preview receives as a video not
        // from the gallery.
        assertEquals(listOf(CameraStandIn.saved.single(), CameraType.VIDEO, false, 2), preview.args.run { listOf(uri, cameraType, isFromGallery, videoQuality) })
    }

    @Test
    fun recordingCountsDownAndStopsAtThirtySeconds() {
        launch("CAPTURE_KEY")
        val capture = boundCapture()
        tap(capture.binding.recordButton)
        await { capture.recordingState as? VideoRecordEvent.Start }
        // After ten seconds of looper time, the counter counting down from thirty shows 00:20 or
        // 00:19, depending on where the tick falls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(capture.binding.counter.text.toString() in setOf("00:19", "00:20"))
        // 21 more seconds pass the 30 s mark, so the recording stops and opens the preview without
        // a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals(CameraStandIn.saved.single(), await { screen<PreviewFragment>(it) }.args.uri)
    }

    @Test
    fun flashCyclesOffAutoOnAndItsIconFollows() {
        launch("CAMERA_KEY")
        val camera = boundCamera()
        // Starting from off, each tap moves to the next mode (auto, then on, then back to off),
        // and the button's drawable changes with it.
        val icons = listOf(R.drawable.flash_auto24, R.drawable.flash_on24, R.drawable.flash_off24)
        val modes = listOf(ImageCapture.FLASH_MODE_AUTO, ImageCapture.FLASH_MODE_ON, ImageCapture.FLASH_MODE_OFF)
        for ((icon, mode) in icons.zip(modes)) {
            tap(camera.binding!!.flashButton)
            assertEquals(mode, camera.imageCapture.flashMode)
            assertEquals(icon, shadowOf((camera.binding!!.flashButton as ImageButton).drawable).createdFromResId)
        }
    }

    @Test
    fun sendEnqueuesTheVideoUploadWithItsInput() {
        launch("PREVIEW_KEY", galleryUri, "video/mp4")
        val preview = await { screen<PreviewFragment>(it) }
        tap(preview.binding.send)
        val input = enqueuedInput(UploadVideoFromCameraWorker::class.java)
        // The upload input repeats the launch extras plus the gallery row's uri and the gallery
        // flag; quality 2 is the video quality.
        assertEquals(listOf("w7", 2, galleryUri.toString(), "Obra", "item", true),
            listOf(input.getString("work_id"), input.getInt("quality", 0), input.getString("uri"), input.getString("work_title"), input.getString("apply_to"), input.getBoolean("is_from_gallery", false)))
        // workStarted becomes true once the request is enqueued, with the file type taken from the
        // video.
        assertEquals(FileTypeUi.VIDEO, await { preview.viewModel.uiState.value.takeIf { it.workStarted } }.fileTypeUi)
    }

    @Test
    fun sendEnqueuesTheCameraPhotoUpload() {
        val preview = photoInThePreview()
        tap(preview.binding.send)
        val input = enqueuedInput(UploadImageFromCameraWorker::class.java)
        assertEquals(listOf("w7", 2, CameraStandIn.saved.single().toString()), listOf(input.getString("work_id"), input.getInt("quality", 0), input.getString("uri")))
        // A photo from the camera reaches the same started state, with the photo file type.
        assertEquals(FileTypeUi.PHOTO, await { preview.viewModel.uiState.value.takeIf { it.workStarted } }.fileTypeUi)
    }

    @Test
    fun sendShowsTheWorkStartedDialogWhoseOkOrDismissFinishes() {
        // Runs the same flow twice, closing the dialog once with its OK button and once by
        // cancelling it; either way must finish the activity.
        for (close in listOf<(Dialog) -> Unit>({ tap(it.findViewById(R.id.btnOk)) }, { it.cancel() })) {
            launch("PREVIEW_KEY", galleryUri, "video/mp4")
            val preview = await { screen<PreviewFragment>(it) }
            tap(preview.binding.send)
            val dialog = await { preview.dialog?.takeIf { it.isShowing } }
            assertEquals(app.getString(R.string.success_video_message_primary), dialog.findViewById<TextView>(R.id.tvMessagePrimary)!!.text.toString())
            val activity = preview.requireActivity()
            close(dialog)
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.isFinishing)
            // Closed here so the next round launches a fresh activity; tearDown closes the last
            // one.
            scenario!!.close()
        }
    }

    @Test
    fun offlineShowsTheOverlayAndOnlineHidesIt() {
        launch("PREVIEW_KEY", galleryUri, "video/mp4")
        val overlay = await { it.findViewById<View>(R.id.no_internet) }
        // The activity registers a NetworkStateCallback with the ConnectivityManager; the test
        // calls it directly to play the network coming and going.
        val callback = await { _ -> shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.filterIsInstance<app.diagnostics.NetworkStateCallback>().singleOrNull() }
        val network = org.robolectric.shadows.ShadowNetwork.newInstance(1)
        scenario!!.onActivity { callback.onAvailable(network) }
        // The overlay hides on onAvailable and shows again on onLost, and the cycle is checked in
        // both directions.
        await { overlay.takeIf { it.visibility == View.GONE } }
        scenario!!.onActivity { callback.onLost(network) }
        await { overlay.takeIf { it.visibility == View.VISIBLE } }
        scenario!!.onActivity { callback.onAvailable(network) }
        await { overlay.takeIf { it.visibility == View.GONE } }
    }
}
