/*
 * Checks that ProgressRequestBody copies its input stream into the request sink byte for byte, and
 * reports upload percentages through its callback only in coarse steps. The main looper is idled
 * so that queued reports have run before the list is checked.
 */
package app.upload

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayInputStream
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ProgressRequestBodyTest {

    @Test
    fun sendsEveryByteAndReportsOnlySteps() {
        // 10 buffers of 8192 bytes: 10%, 20% ... 100%; only steps of more than 10 points report.
        val bytes = ByteArray(81_920) { it.toByte() }
        val reported = mutableListOf<Int>()
        val sink = Buffer()

        ProgressRequestBody(null, ByteArrayInputStream(bytes), { reported += it }).writeTo(sink)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(bytes.toList(), sink.readByteArray().toList())
        // At 10% per buffer, 10 is not more than 10 points above 0 and is skipped, 20 is reported,
        // and 30 is skipped against 20, so every second step shows.
        assertEquals(listOf(20, 40, 60, 80, 100), reported)
    }
}
