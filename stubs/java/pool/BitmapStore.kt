// Stand-in: the shrunk names of Glide's bitmap and array pools.
package pool

typealias BitmapStore = com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

typealias BytePool = com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
