/*
 * Drives MediaUploader against StubServerRule for photo and video uploads. Each uploader is built
 * from stores over the rule's preferences, so the route cookie and login token it sends come from
 * there. The rule records each accepted request as a folder named after its path, holding
 * request.txt with headers and parts in order and one file per form field. The tests check the
 * headers, the parts and their bytes, that a video passes through transcoding and reports
 * progress, and that a missing header or a refused path gives a failed Result with nothing
 * recorded.
 */
package app.media3

import android.content.Context
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.api.StubServerRule
import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.LoginTokenStore
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(AndroidJUnit4::class)
class MediaUploaderTest {
    @get:Rule val stub = StubServerRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Builds a fresh uploader for every call, over the preferences as they are at that moment; the
     * failure test edits them between calls.
     */
    private fun uploader() = stub.prefs.let {
        MediaUploader(CompanyStore(it), CookiesRouteStore(it), LoginTokenStore(it), VideoRepository(context), context)
    }

    /**
     * Writes the bytes into the cache directory, replacing any earlier file of that name, and
     * returns the file.
     */
    private fun file(name: String, bytes: ByteArray) = File(context.cacheDir, name).apply { writeBytes(bytes) }

    private fun File.text(name: String) = File(this, name).readText()

    @Test
    fun photoAndThumbnailReachCompanyApiWithCookieAndToken() = runBlocking {
        val photo = file("p.jpg", byteArrayOf(1, 2, 3))
        val thumbnail = file("p.jpg_thumbnail", byteArrayOf(4, 5))

        // The last argument comes back as the apply_to form field, as the final assertion checks.
        assertTrue(uploader().uploadFileWithThumbnail(photo, thumbnail, "W1", "all").isSuccess)

        val sent = stub.received().single()
        assertTrue(sent.name.endsWith("photo-W1"))
        // The cookie header carries route=r1 and the token header t1, each on its own line and in
        // that order.
        assertTrue(sent.text("request.txt").contains("cookie: route=r1\ntoken: t1\n"))
        assertArrayEquals(photo.readBytes(), File(sent, "file").readBytes())
        assertArrayEquals(thumbnail.readBytes(), File(sent, "thumbnail").readBytes())
        assertEquals(listOf("p.jpg", "image/jpeg", "all"), listOf(sent.text("name"), sent.text("type"), sent.text("apply_to")))
    }

    @Test
    fun videoIsTranscodedAndUploadedWithFrameAndProgress() = runBlocking {
        val video = file("v.mp4", ByteArray(3000) { it.toByte() })
        val uri = Uri.fromFile(video)
        // Robolectric's extractor and codecs pass the samples through unchanged.
        ShadowMediaExtractor.addTrack(
            DataSource.toDataSource(context, uri), MediaFormat.createVideoFormat("video/avc", 64, 48), video.readBytes()
        )
        val progress = mutableListOf<Int>()

        val result = uploader().uploadVideo("clip.mp4", uri, file("frame.jpg", byteArrayOf(7)), "W2", 2, null) { progress += it }
        // Idling the main looper lets callbacks queued there, such as progress, run before the
        // assertions read them.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(result.isSuccess)
        val sent = stub.received().single()
        assertTrue(sent.name.endsWith("video-W2"))
        assertTrue(sent.text("request.txt").contains("cookie: route=r1\ntoken: t1\npart: video clip.mp4\npart: frame frame.jpg\n"))
        assertArrayEquals(video.readBytes(), File(sent, "video").readBytes())
        assertEquals("video/mp4", sent.text("type"))
        // The 3000 bytes fit in a single 8192-byte buffer read, so the first and only report is
        // already 100.
        assertEquals(listOf(100), progress)
    }

    @Test
    fun missingHeaderSendsNothingAndARefusedUploadFails() = runBlocking {
        val photo = file("p.jpg", byteArrayOf(1))
        // An empty company counts as missing: the upload fails before any request is made, so the
        // rule records nothing.
        stub.prefs.edit().putString("company", "").commit()
        assertTrue(uploader().uploadFileWithThumbnail(photo, photo, "W1", null).isFailure)
        assertTrue(stub.received().isEmpty())

        // Only 200 is success: the stub answers 404 to a work path it has no route for.
        stub.prefs.edit().putString("company", "acme").commit()
        // With the company restored, a request does go out, but to a path the rule refuses; a
        // refused request is not recorded, so received() stays empty here too.
        assertTrue(uploader().uploadFileWithThumbnail(photo, photo, "no/such", null).isFailure)
        assertTrue(stub.received().isEmpty())
    }
}
