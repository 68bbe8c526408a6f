// Stand-in: Glide's two stream rewinders, merged under a shrunk name: the buffered stream over an input
// stream (l), and the rewinder of a file descriptor (e = rewindAndGet), handing on to Glide.
package com.bumptech.glide.load.data

import android.os.ParcelFileDescriptor
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import java.io.InputStream

class h {
    @JvmField
    val l: Any?

    private val rewinder: ParcelFileDescriptorRewinder?

    constructor(stream: InputStream?, pool: ArrayPool?) {
        // Marked as Glide's InputStreamRewinder marks it (5 MB), so that reset() goes back to the start.
        l = RecyclableBufferedInputStream(stream!!, pool!!).apply { mark(5 * 1024 * 1024) }
        rewinder = null
    }

    constructor(descriptor: ParcelFileDescriptor?) {
        l = null
        rewinder = ParcelFileDescriptorRewinder(descriptor!!)
    }

    fun e(): ParcelFileDescriptor = rewinder!!.rewindAndGet()
}
