// Stand-in: Glide's ImageHeaderParserUtils.getType under its shrunk names.
package parsing

import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserUtils
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import java.io.InputStream
import java.nio.ByteBuffer

@Suppress("UNCHECKED_CAST")
object HeaderParsers {
    fun typeOfBuffer(parsers: List<*>, buffer: ByteBuffer): ImageHeaderParser.ImageType =
        ImageHeaderParserUtils.getType(parsers as List<ImageHeaderParser>, buffer)

    fun typeOfStream(parsers: List<*>, stream: InputStream, pool: ArrayPool?): ImageHeaderParser.ImageType =
        ImageHeaderParserUtils.getType(parsers as List<ImageHeaderParser>, stream, pool!!)
}
