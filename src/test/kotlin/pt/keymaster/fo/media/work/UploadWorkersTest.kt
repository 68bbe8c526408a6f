/*
 * Runs each of the four upload workers directly with TestListenableWorkerBuilder, through the
 * application's own worker factory. StubServerRule records every request it receives as a
 * directory named after the endpoint and work id. Each test writes its input file into the cache
 * directory, calls startWork, and blocks on the result. It then checks what the stub recorded,
 * whether the source file survived, the titles of the posted notifications, and the JSON report
 * sent to the log endpoint. Failure cases cover a missing login token, missing input, and a
 * cancellation while the upload hangs on a silent socket.
 */
package pt.keymaster.fo.media.work

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.media.MediaFormat
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkInfo
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.google.firebase.FirebaseApp
import app.api.ApiFactory
import app.api.StubServerRule
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import pt.keymaster.fo.FoApplication

/** The four upload workers, each built by the app's own HiltWorkerFactory, against the stub server. */
@RunWith(AndroidJUnit4::class)
class UploadWorkersTest {
    /**
     * The rule owns the stub server and its prefs, including the login token the requests carry.
     */
    @get:Rule val stub = StubServerRule()
    private val app = ApplicationProvider.getApplicationContext<FoApplication>()

    @Before
    fun startApp() {
        // Gives the app a test WorkManager with its real configuration, which also holds the
        // worker factory used below.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        // Robolectric creates a manifest provider only when it is resolved, so FirebaseInitProvider never runs.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
    }

    /**
     * reified passes the concrete worker class to the builder, and workDataOf turns the pairs into
     * the worker's input Data.
     */
    private inline fun <reified W : ListenableWorker> worker(vararg input: Pair<String, Any?>): W =
        TestListenableWorkerBuilder<W>(app, workDataOf(*input)).setWorkerFactory(app.workerFactory).build()

    /**
     * Always a 60x40 JPEG, whatever the name. The gallery test names it .png and still expects the
     * type image/jpeg to be sent alongside that name.
     */
    private fun jpeg(name: String) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Titles of the notifications posted so far. */
    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) }

    /**
     * Matches recorded directories by suffix, for example photo-W1 for a photo uploaded for work
     * W1.
     */
    private fun received(name: String) = stub.received().filter { it.name.endsWith(name) }

    /** The report of [operation] that reached the log service. */
    private fun report(operation: String) = stub.received().filter { it.name.endsWith("-log") }
        .map { File(it, "body.json").readText() }.single { it.contains("\"operation\":\"$operation\"") }

    @Test
    fun cameraPhotoUploadsThenDisposesOfTheCapture() {
        val photo = jpeg("camera.jpg")
        val worker = worker<UploadImageFromCameraWorker>(
            "work_id" to "W1", "quality" to 1, "uri" to Uri.fromFile(photo).toString(), "work_title" to "Obra", "apply_to" to "all"
        )
        // The progress notification is built from getForegroundInfo before the worker runs. Its
        // only action is expected to be Cancelar.
        val progress = runBlocking { worker.getForegroundInfo() }.notification

        // startWork returns a future, and get() blocks until the worker ends.
        assertEquals(Result.success(), worker.startWork().get())

        assertEquals("Cancelar", progress.actions.single().title)
        val sent = received("photo-W1").single()
        // The recorded request must carry the session cookie and token headers, then a file part
        // named after the capture, then a thumbnail part, in that order.
        assertTrue(File(sent, "request.txt").readText().contains("cookie: route=r1\ntoken: t1\npart: file camera.jpg\npart: thumbnail"))
        assertEquals("all", File(sent, "apply_to").readText())
        // A camera capture is deleted after a successful upload. The gallery and video sources
        // below are kept, and the edited file is deleted.
        assertFalse(photo.exists())
        // Exactly one notification is posted, the completion one. The progress notification built
        // above is not among them.
        assertEquals(listOf("Envio concluído"), posted())
        assertTrue(report("upload_camera_photo").contains("\"is_success\":\"true\""))
    }

    @Test
    fun galleryPhotoUploadsAndKeepsTheOriginal() {
        val photo = jpeg("gallery.png")
        // The authority must be the one the app's manifest declares for its FileProvider.
        val uri = FileProvider.getUriForFile(app, "pt.keymaster.fo.provider", photo)
        // FileProvider answers the name query; the bytes come straight from the file, as Robolectric
        // on JDK 17 can't close the provider's descriptor.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { photo.inputStream() }

        assertEquals(Result.success(), worker<UploadImageFromGalleryWorker>("work_id" to "W2", "uri" to uri.toString()).startWork().get())

        val sent = received("photo-W2").single()
        assertEquals(listOf("gallery.png", "image/jpeg"), listOf(File(sent, "name").readText(), File(sent, "type").readText()))
        assertTrue(photo.exists())
        assertEquals(listOf("Envio concluído"), posted())
        assertTrue(report("upload_gallery_photo").contains("\"is_success\":\"true\""))
    }

    @Test
    fun videoIsTranscodedAndUploadedAndAGalleryOriginalStays() {
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(2000) { it.toByte() }) }
        val uri = Uri.fromFile(video)
        // Robolectric's extractor and codecs pass the samples through unchanged.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, uri), MediaFormat.createVideoFormat("video/avc", 64, 48), video.readBytes())

        // With samples passed through unchanged, the uploaded video part can be compared byte for
        // byte with the file.
        assertEquals(Result.success(), worker<UploadVideoFromCameraWorker>("work_id" to "W3", "quality" to 2, "uri" to uri.toString()).startWork().get())

        val sent = received("video-W3").single()
        assertArrayEquals(video.readBytes(), File(sent, "video").readBytes())
        assertTrue(video.exists())
        assertEquals(listOf("Envio concluído"), posted())
        assertTrue(report("upload_video").contains("\"is_success\":\"true\""))
    }

    @Test
    fun editedPhotoUploadsThenDeletesTheEditedFile() {
        val edited = jpeg("edited.jpg")
        val bytes = edited.readBytes()

        assertEquals(Result.success(), worker<UploadImageEditedWorker>("work_id" to "W4", "file_path" to edited.path).startWork().get())

        assertArrayEquals(bytes, File(received("photo-W4").single(), "file").readBytes())
        assertFalse(edited.exists())
        assertEquals(listOf("Envio concluído"), posted())
        assertTrue(report("upload_edited_photo").contains("\"is_success\":\"true\""))
    }

    @Test
    fun failedUploadPostsTheErrorNotification() {
        // commit() writes synchronously, so the worker already sees no token.
        stub.prefs.edit().remove("login-token").commit() // logged out
        val edited = jpeg("failed.jpg")

        // Expected outcome: failure, nothing recorded for photo-W6, only the error notification,
        // and a report with is_success false.
        assertEquals(Result.failure(), worker<UploadImageEditedWorker>("work_id" to "W6", "file_path" to edited.path, "work_title" to "Obra").startWork().get())

        assertEquals(emptyList<File>(), received("photo-W6"))
        assertEquals(listOf("Erro no envio"), posted())
        assertTrue(report("upload_edited_photo").contains("\"is_success\":\"false\""))
    }

    @Test
    fun missingInputFailsBeforeAnyUploadOrNotification() {
        // Each worker lacks input it needs: the camera worker has no work_id, and the others have
        // no uri or file_path.
        val workers = listOf(
            worker<UploadImageFromCameraWorker>("uri" to "file:///x.jpg"),
            worker<UploadImageFromGalleryWorker>("work_id" to "W"),
            worker<UploadVideoFromCameraWorker>("work_id" to "W"),
            worker<UploadImageEditedWorker>("work_id" to "W"),
        )
        workers.forEach { assertEquals(Result.failure(), it.startWork().get()) }
        // Nothing at all reaches the stub, not even a log report, and no notification is posted.
        assertEquals(emptyList<File>(), stub.received())
        assertEquals(emptyList<String>(), posted())
    }

    @Test
    fun cancelDuringUploadKeepsTheCaptureAndPostsNothing() {
        // A listening socket with backlog 1 that never answers. Pointing the API server property
        // at it makes the upload hang once connected.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            System.setProperty(ApiFactory.SERVER_PROPERTY, "http://127.0.0.1:${silent.localPort}")
            val photo = jpeg("cancelled.jpg")
            val worker = worker<UploadImageFromCameraWorker>("work_id" to "W5", "uri" to Uri.fromFile(photo).toString())
            val result = worker.startWork()

            // accept blocks until the worker connects, so stop lands in the middle of the upload.
            silent.accept().use { upload ->
                worker.stop(WorkInfo.STOP_REASON_CANCELLED_BY_APP)
                // The 10-second read timeout bounds the wait if the connection is never closed.
                upload.soTimeout = 10_000
                // read returns -1 only when the client closes the connection, which shows that the
                // stopped worker dropped the call.
                while (upload.getInputStream().read() != -1) Unit // until the app drops the call
            }

            // The future is cancelled, the capture is kept, and neither progress nor error is
            // announced as a notification.
            assertTrue(result.isCancelled)
            assertTrue(photo.exists())
            assertEquals(emptyList<String>(), posted())
        }
    }
}
