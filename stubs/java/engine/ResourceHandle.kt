// Stand-in: the shrunk names of Glide's Resource and BitmapPool.
package engine

typealias ResourceHandle = com.bumptech.glide.load.engine.Resource<*>

typealias ResourcePool = com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
