// Stand-in: Glide's bitmap resource and buffered stream under their shrunk names
// (BitmapResource.obtain, RecyclableBufferedInputStream).
package bitmap

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import engine.ResourceHandle
import java.io.InputStream

class PooledInputStream(stream: InputStream, pool: ArrayPool?) : RecyclableBufferedInputStream(stream, pool!!)

object BitmapHandle {
    fun wrap(pool: BitmapPool?, bitmap: Bitmap): ResourceHandle = BitmapResource.obtain(bitmap, pool!!)!!
}
