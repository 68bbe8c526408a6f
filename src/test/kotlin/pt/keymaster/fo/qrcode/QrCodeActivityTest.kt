/*
 * Tests QrCodeActivity under Robolectric by feeding generated camera frames to the analyzer the
 * activity registered. start launches the activity with work and item ids and waits for the camera
 * provider. feed reaches the analyzer by reflection and hands it a YUV frame whose luminance draws
 * a QR code made with ZXing. send clicks the action button and spins the looper until the post
 * finishes or fails. The stub server records the post and the log report, and their JSON bodies
 * are parsed back with Gson.
 */
package pt.keymaster.fo.qrcode

import android.content.Context
import android.content.Intent
import android.graphics.ImageFormat
import android.media.Image
import android.os.Looper
import android.view.View
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.api.StubServerRule
import com.google.gson.Gson
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class QrCodeActivityTest {
    /**
     * Records every request and holds the prefs with the login token sent with the post.
     */
    @get:Rule val stub = StubServerRule()

    private val app = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        // On a device ML Kit's init provider does this when the app starts; Robolectric starts no provider.
        MlKitContext.initializeIfNeeded(app)
        // Moves the clock ahead, so the first click in each test is not taken as a repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)) // past SafeClickListener's debounce window
    }

    /** Starts the screen as MainActivity does and lets the camera start (the device has no camera here). */
    private fun start(): QrCodeActivity {
        val intent = Intent(app, QrCodeActivity::class.java).putExtra("work_id", "W1").putExtra("item_id", "I1")
        val activity = Robolectric.buildActivity(QrCodeActivity::class.java, intent).setup().get()
        idle()
        // Blocks for up to 10 seconds until the camera provider is ready. The following idle runs
        // the activity's callbacks on it, so imageAnalysis is set before feed.
        ProcessCameraProvider.getInstance(app).get(10, TimeUnit.SECONDS)
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Hands a camera frame to the analyzer the screen set on its ImageAnalysis, as the camera would. */
    private fun feed(activity: QrCodeActivity, text: String?) {
        // mSubscribedAnalyzer is a private CameraX field read through reflection. If it is
        // renamed, this lookup throws NoSuchFieldException.
        val analyzer = ImageAnalysis::class.java.getDeclaredField("mSubscribedAnalyzer")
            .apply { isAccessible = true }.get(activity.imageAnalysis) as ImageAnalysis.Analyzer
        // AndroidImageProxy's constructor is not public. It is opened by reflection to wrap the
        // Frame in the ImageProxy type the analyzer takes.
        val proxy = Class.forName("androidx.camera.core.AndroidImageProxy").getDeclaredConstructor(Image::class.java)
            .apply { isAccessible = true }.newInstance(Frame(text)) as ImageProxy
        analyzer.analyze(proxy)
        // Applies any results posted back to the main thread before the assertions read them.
        idle()
    }

    /** A 240x240 YUV_420_888 frame whose luminance shows [text] as a QR code, or nothing. */
    private class Frame(text: String?) : Image() {
        /**
         * Every byte starts as -1, white in an unsigned luminance plane. Index i maps to column i
         * % SIZE and row i / SIZE, so i = 241 is (1,1). Each set module becomes 0, black.
         */
        private val luminance = ByteArray(SIZE * SIZE) { -1 }.also { y ->
            val matrix = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, SIZE, SIZE) }
            if (matrix != null) for (i in y.indices) if (matrix[i % SIZE, i / SIZE]) y[i] = 0
        }
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = SIZE
        override fun getHeight() = SIZE
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        /**
         * The Y plane has row stride SIZE and pixel stride 1. Each chroma plane is SIZE*SIZE/2 =
         * 28800 zero bytes with pixel stride 2, so only the luminance carries the code.
         */
        override fun getPlanes(): Array<Plane> =
            arrayOf(plane(SIZE, 1, luminance), plane(SIZE, 2, ByteArray(SIZE * SIZE / 2)), plane(SIZE, 2, ByteArray(SIZE * SIZE / 2)))
        /**
         * Nothing to release: all the planes wrap plain arrays.
         */
        override fun close() {}
        private fun plane(rowStride: Int, pixelStride: Int, bytes: ByteArray) = object : Plane() {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = pixelStride
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        }
        companion object { const val SIZE = 240 }
    }

    /** Clicks the action button and waits until the post ends (finish or error). */
    private fun send(activity: QrCodeActivity) {
        // performClick returns true only when a click listener ran.
        assertTrue(activity.binding.cameraCaptureButton.performClick())
        val until = System.currentTimeMillis() + 10_000
        // For a null dialog, null != false is true, so the loop keeps waiting. It stops when the
        // activity finishes, when an existing dialog is hidden, or after 10 seconds without
        // failing.
        while (!activity.isFinishing && activity.dialog?.isShowing != false && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            idle()
        }
    }

    private fun received(name: String) = stub.received().filter { it.name.endsWith(name) }

    /**
     * Gson reads the body into a Map, whose values the tests compare as strings.
     */
    private fun json(dir: File) = Gson().fromJson(File(dir, "body.json").readText(), Map::class.java)

    @Test
    fun frameWithQrCodeShowsCheckAndEnablesAction() {
        val activity = start()
        val check = activity.binding.check
        val action = activity.binding.cameraCaptureButton
        // Before any code is read, the check stays hidden and the action is not clickable.
        feed(activity, null) // nothing read yet: no check, no sending
        assertEquals(View.GONE, check.visibility)
        assertFalse(action.isClickable)

        feed(activity, "CODE-42")
        assertEquals(View.VISIBLE, check.visibility)
        assertTrue(action.isEnabled && action.isClickable)
        assertEquals("CODE-42", activity.content)

        // A frame without a code leaves the content and the check as they were.
        feed(activity, null) // a frame without a code keeps the code read
        assertEquals(View.VISIBLE, check.visibility)
        assertEquals("CODE-42", activity.content)
    }

    @Test
    fun actionPostsAutoDataSendsReportAndFinishes() {
        val activity = start()
        feed(activity, "CODE-42")
        send(activity)

        assertTrue(activity.isFinishing)
        val post = received("autodata").single()
        // The body must hold exactly these three keys, with the content read from the frame as
        // data.
        assertEquals(mapOf("work_id" to "W1", "item_id" to "I1", "data" to "CODE-42"), json(post))
        val request = File(post, "request.txt").readText()
        assertTrue(request, request.contains("cookie: route=r1") && request.contains("token: t1"))
        val report = json(received("log").single())
        assertEquals(listOf("upload_qrcode", "true"), listOf(report["operation"], report["is_success"]))
    }

    @Test
    fun refusedPostShowsErrorAndLetsUserRetry() {
        // A blank token, which the stub refuses.
        stub.prefs.edit().putString("login-token", " ").commit() // the server refuses a blank token
        val activity = start()
        feed(activity, "CODE-42")
        send(activity)

        assertFalse(activity.isFinishing)
        // The error toast shows, the activity stays open, the dialog is hidden for a retry, and
        // the log reports is_success false.
        assertEquals(app.getString(pt.keymaster.fo.R.string.media_generic_error), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.dialog!!.isShowing)
        assertEquals("false", json(received("log").single())["is_success"])

        stub.prefs.edit().putString("login-token", "t1").commit()
        // Another second forward, so the retry click passes the debounce.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        send(activity)
        assertTrue(activity.isFinishing)
        // single() requires that only the accepted retry is recorded under autodata.
        assertEquals("CODE-42", json(received("autodata").single())["data"])
    }

    @Test
    fun closeFinishes() {
        val activity = start()
        // Clicking the preview image closes the screen.
        assertTrue(activity.binding.previewImage.performClick())
        assertTrue(activity.isFinishing)
    }
}
