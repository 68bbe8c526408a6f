// Stand-in: the shrunk names of Glide's Options and ImageHeaderParser.
package load

typealias LoadOptions = com.bumptech.glide.load.Options

typealias HeaderParser = com.bumptech.glide.load.ImageHeaderParser
