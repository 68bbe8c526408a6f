// Stand-in: a shrunk helper that takes a byte stream (b).
package x

import java.io.ByteArrayInputStream

object k_2 {
    @JvmStatic
    fun b(stream: ByteArrayInputStream) = stream.close()
}
