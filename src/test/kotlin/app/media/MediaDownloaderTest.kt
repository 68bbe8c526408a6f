/*
 * Checks that MediaDownloader writes a base64 data URL into the shared Downloads collection. It
 * inserts a MediaStore row carrying the file name, the MIME type from the URL's header and the
 * Download folder, then writes the decoded bytes to that row's URI. Robolectric's content resolver
 * shadow records the insert and passes the writes to a stream the test registers.
 */
package app.media

import android.content.Context
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayOutputStream
import media.download.BlobParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MediaDownloaderTest {

    @Test
    fun base64FileIsWrittenToDownloadsUnderItsType() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val resolver = shadowOf(context.contentResolver)
        resolver.setNextDatabaseIdForInserts(0) // the next insert gets id 1
        val expected = MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()
        val written = ByteArrayOutputStream()
        // Registering the stream before the call routes the downloader's writes for this exact URI
        // into written, which is read at the end.
        resolver.registerOutputStream(expected, written)

        // The text/plain in the header becomes the MIME type, and the payload after "base64,"
        // decodes to the bytes that read hello.
        val uri = MediaDownloader(context, 0).saveToDownloads(BlobParams("data:text/plain;base64,aGVsbG8=", "hello.txt", "acme"))

        assertEquals(expected, uri)
        assertEquals("hello", written.toString())
        val values = resolver.insertStatements.single().contentValues
        assertEquals(listOf("hello.txt", "text/plain", "Download"), listOf(
            values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME),
            values.getAsString(MediaStore.MediaColumns.MIME_TYPE),
            values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
        ))
    }
}
