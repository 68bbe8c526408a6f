// Stand-in: Glide's small utilities under their shrunk names (Preconditions, GlideSupplier, the
// ByteBuffer helpers of ByteBufferUtil), handing on to Glide.
package util

import com.bumptech.glide.util.ByteBufferUtil
import java.io.InputStream
import java.nio.ByteBuffer

typealias Checks = com.bumptech.glide.util.Preconditions

typealias StreamSource = InputStream

typealias ValueSupplier = com.bumptech.glide.util.GlideSuppliers.GlideSupplier<Any?>

object ByteBuffers {
    fun reset(buffer: ByteBuffer): ByteBuffer = ByteBufferUtil.rewind(buffer)
}

fun ByteBufferInputStream(buffer: ByteBuffer): InputStream = ByteBufferUtil.toStream(buffer)
