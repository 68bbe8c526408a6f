// Stand-in: okio's ByteString and its bounds check under shrunk names: the bytes, with the text they
// were made from when known.
package bytes

class ByteString(@JvmField val data: ByteArray) {
    @JvmField
    var utf8: String? = null
}

object ByteChecks {
    fun checkOffsetAndCount(size: Int, offset: Int, byteCount: Int) {
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }
}
