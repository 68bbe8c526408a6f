// Stand-in: the shrunk name of Glide's GifDrawable.
package drawable

typealias FrameDrawable = com.bumptech.glide.load.resource.gif.GifDrawable
