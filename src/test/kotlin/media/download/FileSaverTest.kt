/*
 * Checks the download path for a file held by the server. FileSaver has MediaUploader fetch the
 * given path from StubServerRule, which serves files placed under its folder, then stores the
 * bytes as a new row in MediaStore Downloads. The shadowed content resolver records the insert,
 * and a stream registered for the expected row URI captures what is written, so both the row's
 * columns and its content can be compared.
 */
package media.download

import android.content.Context
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.api.StubServerRule
import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.LoginTokenStore
import app.media3.MediaUploader
import app.media3.VideoRepository
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class FileSaverTest {
    @get:Rule val stub = StubServerRule()

    @Test
    fun serverFileIsSavedInDownloads() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        File(stub.folder, "docs").mkdirs()
        // The file sits under the rule's folder at docs/report.pdf, which is the same relative
        // path handed to saveFile below.
        File(stub.folder, "docs/report.pdf").writeText("%PDF report")
        val resolver = shadowOf(context.contentResolver)
        resolver.setNextDatabaseIdForInserts(0) // the next insert gets id 1
        val written = ByteArrayOutputStream()
        val expected = MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build()
        // Registering the stream before saving routes every write for row 1 into written, so the
        // downloaded content can be compared afterwards.
        resolver.registerOutputStream(expected, written)
        val prefs = stub.prefs
        val uploader = MediaUploader(CompanyStore(prefs), CookiesRouteStore(prefs), LoginTokenStore(prefs), VideoRepository(context), context)

        // The returned URI must be the inserted row's URI, which proves the bytes went into that
        // row and not somewhere else.
        val uri = FileSaver(uploader, context).saveFile(PathParams("docs/report.pdf", "report.pdf", "acme"))

        assertEquals(expected, uri)
        assertEquals("%PDF report", written.toString())
        val values = resolver.insertStatements.single().contentValues
        assertEquals("report.pdf", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("application/pdf", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Download", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
    }
}
