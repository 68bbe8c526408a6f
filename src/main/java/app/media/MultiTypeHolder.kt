/*
 * Packs several unrelated helpers into one class: a constructor fixes kind and fills three untyped
 * slots, and methods cast those slots to the types their kind stored. The image-source kinds 5, 6
 * and 7 rewind a buffer, stream or file descriptor before each header parse or bitmap decode, so
 * the two can run in either order. Other kinds form an encoder registry, a linked list that
 * toString prints, a deep-cloneable node set, or a provider that assembles a FlowSession. Slot
 * order differs between constructors, so a method called on a holder of the wrong kind fails at
 * its cast.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.ParcelFileDescriptor
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.diagnostics.CompanyStore
import app.diagnostics.CookiesRouteStore
import app.diagnostics.LoginTokenStore
import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation
import com.airbnb.lottie.model.content.Mask
import com.airbnb.lottie.model.content.ShapeData
import com.airbnb.lottie.value.Keyframe
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserUtils
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.InputStreamRewinder
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.bumptech.glide.util.ByteBufferUtil
import com.bumptech.glide.util.Preconditions
import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory
import com.google.android.gms.internal.measurement.PairHolder
import com.google.android.gms.internal.measurement.c_2
import com.google.firebase.encoders.ObjectEncoder
import com.google.firebase.encoders.ValueEncoder
import com.google.firebase.encoders.config.EncoderConfig
import encoders.DefaultEncoders
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Stack
import javax.inject.Provider

// Holds up to three values whose meaning depends on kind.
open class MultiTypeHolder : Provider<Any?>, ResourceTranscoder<Drawable, Any>, EncoderConfig<MultiTypeHolder>, ViewBinding, Cloneable {

    /**
     * Fixed at construction. decodeBitmap, getImageType, clone and toString branch on it, and
     * their else branches take any unlisted kind; for example, getImageType on a kind 16 holder
     * casts tertiary to a descriptor rewinder and fails.
     */
    @JvmField
    val kind: Int
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    var tertiary: Any? = null

    // The names the slots are read under: kind 14 (the activity_media binding) holds the nav host and
    // the no-internet view; kind 18 (the editor's view state) the added views, the redo stack and the
    // view that later edits act on.
    val navHostFragment: Any? get() = secondary
    val noInternet: Any? get() = tertiary
    val addedViews: Any? get() = secondary
    val redoViews: Any? get() = tertiary
    @JvmField
    var currentView: View? = null

    /**
     * Leaves all three slots null; clone for kind 15, appendNode for kind 8 nodes and the kind-9
     * string constructor's head fill them afterward.
     */
    constructor(kind: Int, ignore: Boolean): super() {
        this.kind = kind
    }

    /**
     * Stores the values in the order given, with no checks, so the caller must match the slot
     * layout that the kind's methods read; kind 5, for instance, needs a ByteBuffer in primary and
     * an image-header parser list in secondary.
     */
    constructor(
        primary: Any?,
        secondary: Any?,
        tertiary: Any?,
        kind: Int
    ) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * Any kind except 18 becomes an encoder registry: primary maps types to ObjectEncoders,
     * secondary maps types to ValueEncoders, and tertiary holds DefaultEncoders.fallback. Kind 18
     * starts with an empty ArrayList and Stack instead.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            18 -> {
                this.secondary = ArrayList<Any>()
                this.tertiary = Stack<Any>()
            }
            else -> {
                primary = HashMap<Class<*>, ObjectEncoder<*>>()
                secondary = HashMap<Class<*>, ValueEncoder<*>>()
                tertiary = DefaultEncoders.fallback
            }
        }
    }

    /**
     * For kind 9, secondary and tertiary start at the same empty kind-8 head node. appendNode
     * moves tertiary forward as the tail while secondary stays on the head, which toString skips.
     * Other kinds get the same head/tail pairing built on PairHolder, which kind 1 in toString walks
     * through second.
     */
    constructor(primary: String?, kind: Int): super() {
        this.kind = kind
        when (kind) {
            9 -> {
                this.tertiary = MultiTypeHolder(8, false)
                // For kind 9, both slots alias one head until appendNode runs; with no appends,
                // toString finds the head's tertiary null, so the name Foo prints as Foo{}.
                this.secondary = tertiary
                this.primary = primary
            }
            else -> {
                this.tertiary = PairHolder(3, false)
                this.secondary = tertiary
                this.primary = primary
            }
        }
    }

    /**
     * A null pool or parser list throws NullPointerException from Preconditions before the stream
     * is touched, and a null stream throws at stream!!. Wrapping the stream in an
     * InputStreamRewinder lets later reads restart from its beginning.
     */
    constructor(
        stream: InputStream?,
        parsers: ArrayList<*>?,
        byteArrayPool: ArrayPool?) {
        this.kind = 6
        Preconditions.checkNotNull(byteArrayPool, "Argument must not be null")
        secondary = byteArrayPool
        Preconditions.checkNotNull(parsers, "Argument must not be null")
        tertiary = parsers
        primary = InputStreamRewinder(stream!!, byteArrayPool!!)
    }

    constructor(descriptor: ParcelFileDescriptor?,
                parsers: ArrayList<*>?,
        byteArrayPool: ArrayPool?) {
        // Kind 7 lays out its slots differently from kind 6: the pool goes in primary, the parsers
        // in secondary and the descriptor rewinder in tertiary, which is where the else branches
        // of decodeBitmap and getImageType look.
        this.kind = 7
        Preconditions.checkNotNull(byteArrayPool, "Argument must not be null")
        primary = byteArrayPool
        Preconditions.checkNotNull(parsers, "Argument must not be null")
        secondary = parsers
        tertiary = ParcelFileDescriptorRewinder(descriptor!!)
    }

    constructor(
        bitmapPool: BitmapPool?,
        bitmapTranscoder: ResourceTranscoder<Bitmap, Any>?,
        gifTranscoder: ResourceTranscoder<GifDrawable, Any>?
    ) {
        this.kind = 4

        this.tertiary = bitmapPool
        this.secondary = bitmapTranscoder
        this.primary = gifTranscoder
    }

    /**
     * The slots run opposite to the parameter list: the login store lands in primary and the
     * company store in tertiary.
     */
    constructor(companyRepository: CompanyStore, cookiesRepository: CookiesRouteStore, loginRepository: LoginTokenStore) {

        kind = 16

        this.primary = loginRepository
        this.secondary = cookiesRepository
        this.tertiary = companyRepository
    }

    /**
     * Index i of primary and of secondary both come from args[i], and every element must be a
     * Mask. Each mask's opacity animation is created immediately during construction. An empty
     * list gives two empty lists.
     */
    constructor(args: List<*>) {

        kind = 19

        tertiary = args
        primary = ArrayList<Any?>(args.size)
        secondary = ArrayList<Any?>(args.size)

        for (i in args.indices) {
            val maskPath = (args[i] as Mask).maskPath
            @Suppress("UNCHECKED_CAST")
            (primary as ArrayList<Any?>).add(ShapeKeyframeAnimation(maskPath.keyframes as List<Keyframe<ShapeData>>))
            val opacity = (args[i] as Mask).opacity
            @Suppress("UNCHECKED_CAST")
            (secondary as ArrayList<Any?>).add(opacity.createAnimation())
        }

    }

    private fun clearPending() {
    }

    private fun clearCache() {
    }

    /**
     * A null drawable, or one that is neither a BitmapDrawable nor a GifDrawable, gives null.
     * GifDrawable input goes to the tertiary transcoder unchanged.
     */
    override fun transcode(toTransform: Resource<Drawable>, options: Options): Resource<Any>? {

        val drawable: Drawable? = toTransform.get()

        return if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            // BitmapResource.obtain returns null for a null bitmap, so a BitmapDrawable without a
            // bitmap throws NullPointerException at the !!.
            val transformed = BitmapResource.obtain(bitmap, primary as BitmapPool)!!
            @Suppress("UNCHECKED_CAST")
            val bitmapTranscoder = secondary as ResourceTranscoder<Bitmap, Any>
            bitmapTranscoder.transcode(transformed, options)
        } else if (drawable is GifDrawable) {
            @Suppress("UNCHECKED_CAST")
            val gifTranscoder = tertiary as ResourceTranscoder<GifDrawable, Any>
            @Suppress("UNCHECKED_CAST")
            gifTranscoder.transcode(toTransform as Resource<GifDrawable>, options)
        } else null
    }

    fun decodeBitmap(options: BitmapFactory.Options?): Bitmap? {
        // Kind 5 rewinds the ByteBuffer to position 0 and kind 6 rewinds its buffered stream, so
        // an earlier header parse does not leave the decoder in the middle of the data. Any other
        // kind reads tertiary as a ParcelFileDescriptorRewinder, as the kind 7 constructor stores
        // it.
        return when (kind) {
            5 -> {
                val byteBuffer = ByteBufferUtil.rewind(primary as ByteBuffer)
                BitmapFactory.decodeStream(ByteBufferUtil.toStream(byteBuffer), null, options)
            }
            6 -> {
                val streamRewinder = primary as InputStreamRewinder
                val bufferedStream = streamRewinder.rewindAndGet()
                BitmapFactory.decodeStream(bufferedStream, null, options)
            }
            else -> {
                val descriptorRewinder = tertiary as ParcelFileDescriptorRewinder
                BitmapFactory.decodeFileDescriptor(descriptorRewinder.rewindAndGet().fileDescriptor, null, options)
            }
        }
    }

    @Throws(IOException::class)
    fun getImageType(): ImageHeaderParser.ImageType {
        return when (kind) {
            5 -> {
                val byteBuffer = ByteBufferUtil.rewind(primary as ByteBuffer)
                val parsers = secondary as ArrayList<*>
                @Suppress("UNCHECKED_CAST")
                ImageHeaderParserUtils.getType(parsers as List<ImageHeaderParser>, byteBuffer)
            }
            6 -> {
                val streamRewinder = primary as InputStreamRewinder
                val bufferedStream = streamRewinder.rewindAndGet()
                @Suppress("UNCHECKED_CAST")
                ImageHeaderParserUtils.getType(tertiary as List<ImageHeaderParser>, bufferedStream, secondary as ArrayPool)
            }
            else -> {
                val descriptorRewinder = tertiary as ParcelFileDescriptorRewinder
                val byteArrayPool = primary as ArrayPool
                @Suppress("UNCHECKED_CAST")
                val parsers = secondary as ArrayList<ImageHeaderParser>
                // Kind 7 tries the parsers in list order, each on a fresh buffered stream over the
                // descriptor, and returns the first type other than UNKNOWN; an empty list, or
                // only UNKNOWN results, gives UNKNOWN.
                for (parser in parsers) {
                    var stream: RecyclableBufferedInputStream? = null
                    try {
                        stream = RecyclableBufferedInputStream(FileInputStream(descriptorRewinder.rewindAndGet().fileDescriptor), byteArrayPool)
                        val type = parser.getType(stream)
                        if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                            return type
                        }
                    } finally {
                        // Runs on the early return too: the buffer goes back to the array pool and
                        // the descriptor is rewound, so the next parser or a later decodeBitmap
                        // starts at offset 0.
                        stream?.release()
                        descriptorRewinder.rewindAndGet()
                    }
                }
                ImageHeaderParser.ImageType.UNKNOWN
            }
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Kind 15 clones both node slots and each list element separately and puts the copies in a
        // new ArrayList, so adding to or removing from the copy's list leaves this holder's list
        // as it was.
        return when (kind) {
            15 -> {
                val resultBox = MultiTypeHolder(15, false)

                val initialNode = primary as c_2
                val clonedInitial = initialNode.clone() as c_2
                resultBox.primary = clonedInitial

                val clonedFinal = (secondary as c_2).clone() as c_2
                resultBox.secondary = clonedFinal

                resultBox.tertiary = ArrayList<c_2>()
                @Suppress("UNCHECKED_CAST")
                for (minNode in tertiary as ArrayList<c_2>) {
                    @Suppress("UNCHECKED_CAST")
                    (resultBox.tertiary as ArrayList<c_2>).add(minNode.clone() as c_2)
                }

                resultBox
            }
            else -> {
                // Only kind 15 supports copying.
                throw CloneNotSupportedException(javaClass.name)
            }
        }
    }

    /**
     * Builds a kind-8 node with the word in primary and the weight in secondary, links it after
     * the current tail and makes it the new tail, so each append takes constant time. Needs
     * tertiary to hold a MultiTypeHolder, as the kind-9 string constructor sets up. After
     * appendNode(3, "a") and appendNode(null, "b") on Foo, toString gives Foo{a=3, b=null}.
     */
    fun appendNode(weight: Any?, word: String?) {
        val newTail = MultiTypeHolder(8, false)
        (tertiary as MultiTypeHolder).tertiary = newTail
        tertiary = newTail
        newTail.secondary = weight
        newTail.primary = word
    }

    /**
     * Returns primary as the binding root; a holder whose primary is not a ConstraintLayout fails
     * the cast.
     */
    override fun getRoot(): View {
        return primary as ConstraintLayout
    }

    override fun <U> registerEncoder(
        type: Class<U>,
        encoder: ObjectEncoder<in U>
    ): MultiTypeHolder {

        // Registering a type here drops any ValueEncoder for the same type, and the ValueEncoder
        // overload does the reverse, so a type keeps only its latest encoder across both maps.
        // Returning this allows chained registration.
        @Suppress("UNCHECKED_CAST")
        val map = primary as HashMap<Any?, Any?>
        map[type] = encoder
        @Suppress("UNCHECKED_CAST")
        val map2 = secondary as HashMap<Any?, Any?>
        map2.remove(type)
        return this
    }

    override fun <U> registerEncoder(
        type: Class<U>,
        encoder: ValueEncoder<in U>
    ): MultiTypeHolder {
        @Suppress("UNCHECKED_CAST")
        val map = secondary as HashMap<Any?, Any?>
        map[type] = encoder
        @Suppress("UNCHECKED_CAST")
        val map2 = primary as HashMap<Any?, Any?>
        map2.remove(type)
        return this
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 1 walks the PairHolder chain starting after the head in secondary and prints
            // each node's first value until second is null; the values 1 and 2 under the name Foo
            // give Foo{1, 2}.
            1 -> {
                val className = primary as String?
                val fullText = StringBuilder(32)
                fullText.append(className)

                fullText.append('{')

                var holder = (secondary as PairHolder).second as PairHolder?
                var separator = ""

                while (holder != null) {
                    val value = holder.first
                    fullText.append(separator)

                    // Wrapping the value in a one-element array lets deepToString print primitive
                    // and nested arrays alike, and cutting off the first and last characters
                    // removes the added brackets: an IntArray of 1 and 2 gives [[1, 2]] and then
                    // [1, 2].
                    if (value != null && value.javaClass.isArray) {
                        val name = Arrays.deepToString(arrayOf(value))
                        fullText.append(name, 1, name.length - 1)
                    } else {
                        fullText.append(value)
                    }
                    holder = holder.second as PairHolder?
                    separator = ", "
                }

                fullText.append('}')
                fullText.toString()
            }
            9 -> {
                val className = primary as String?
                val fullText = StringBuilder(32)

                fullText.append(className)
                fullText.append('{')

                val head = secondary as MultiTypeHolder
                var holder = head.tertiary as MultiTypeHolder?
                var separator = ""
                while (holder != null) {
                    val value = holder.secondary
                    fullText.append(separator)

                    // A node with a null word prints its value alone, so appendNode(5, null)
                    // contributes just 5.
                    val key = holder.primary as String?
                    if (key != null) {
                        fullText.append(key)
                        fullText.append('=')
                    }

                    if (value != null && value.javaClass.isArray) {
                        val name = Arrays.deepToString(arrayOf(value))
                        fullText.append(name, 1, name.length - 1)
                    } else {
                        fullText.append(value)
                    }

                    holder = holder.tertiary as MultiTypeHolder?
                    separator = ", "
                }
                fullText.append('}')
                fullText.toString()
            }
            else -> {
                super.toString()
            }
        }
    }

    /**
     * Each call queries all three providers again and builds a new FlowSession from the flow, the
     * callback and the downloader's context; a value of the wrong type fails at its cast.
     */
    override fun get(): Any? {

        val flow = (primary as Provider<*>).get()

        val callback = (secondary as Provider<*>).get() as ActivityCallback?

        val contextBinding = (tertiary as InstanceFactory<*>)

        // The tertiary slot must hold an InstanceFactory whose instance is a MediaDownloader with a
        // context.
        val context = (contextBinding.get() as MediaDownloader).context

        return FlowSession(flow as Flow?, callback, context)
    }

}
