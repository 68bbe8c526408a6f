/*
 * Streams an InputStream as an OkHttp request body in 8192-byte chunks and reports upload
 * percentage to an optional listener. The length comes from the stream's available() count.
 * writeTo drains and closes the stream, so the body can be written only once. lastReported keeps
 * the last percentage that was posted, and only reports that move more than ten points past it are
 * sent.
 */
package app.upload

import android.os.Handler
import android.os.Looper
import app.logging.Logger
import java.io.IOException
import java.io.InputStream
import kotlin.jvm.internal.Ref
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class ProgressRequestBody(
    private val mediaType: MediaType?,
    private val inputStream: InputStream,
    private val progressListener: ((Int) -> Unit)?,
    private val lastReported: Ref.IntRef = Ref.IntRef()
) : RequestBody() {
    override fun contentType(): MediaType? {
        return mediaType
    }

    override fun contentLength(): Long {
        return try {
            // The stream's available() count stands in as the content length. If it throws an
            // IOException, the error is logged and 0 is returned.
            inputStream.available().toLong()
        } catch (e: IOException) {
            Logger.logError()
            0
        }
    }

    /** The stream can be read only once, so the client must not write this body again. */
    override fun isOneShot() = true

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val total: Long = contentLength()
        var read: Int
        val buffer = ByteArray(8192)
        var transferred = 0L
        val uploaded = Handler(Looper.getMainLooper())
        // use closes the stream when the loop ends, even if a read or write throws.
        inputStream.use { inS ->
            read = inS.read(buffer)
            while (read != -1) {
                progressListener?.let {
                    transferred += read
                    // For example, after 8192 of 40960 bytes: 8192 / 40960 = 0.2, times 100 gives
                    // 20.
                    val progress = ((transferred.toDouble() / total).toFloat() * 100f).toInt()
                    if (progress - lastReported.element > 10) { // notify only when progress advanced by more than 10%
                        // lastReported rises only when a report is sent. So a step of exactly 10
                        // points is held back until a later chunk moves further.
                        lastReported.element = progress
                        // Posting to the main looper runs the listener on the main thread,
                        // whichever thread is writing the body.
                        uploaded.post { progressListener(progress) }
                    }
                }
                // Progress is counted before each chunk is written, so a report can appear before
                // those bytes reach the sink.
                sink.write(buffer, 0, read)
                read = inS.read(buffer)
            }
        }
    }
}
