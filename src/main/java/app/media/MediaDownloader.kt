/*
 * Plays three roles around one optional Context, chosen by kind: build returns a model loader per
 * kind, open loads drawables, and get supplies the ConnectivityManager. buildComponents wires a
 * graph of cached providers on that context. saveToDownloads writes a base64 data URL into the
 * public Downloads folder, as a direct file up to API 28 and through MediaStore after that.
 * buildComponents, saveToDownloads and get fail when context is null, which is how the no-argument
 * constructor leaves it.
 */
package app.media

import android.content.ContentValues
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bumptech.glide.util.GlideSuppliers
import com.google.android.datatransport.runtime.dagger.internal.DoubleCheck
import com.google.firebase.crashlytics.FirebaseCrashlytics
import factories.IndexedFactory
import factories.PairFactory
import loader.ContextLoader
import loader.IndexedContextLoader
import loader.LoaderFactory
import loader.ResourceOpener
import loader.ModelLoader
import loader.ValueProvider
import app.logging.Logger
import media.download.BlobParams
import resources.DrawableLoader
import runtime.DefaultFactory
import runtime.RuntimeComponent
import runtime.TripleFactory
import scheduling.Scheduler
import scheduling.SchedulerConfig
import work.PrimaryTask
import work.SecondaryTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class MediaDownloader : LoaderFactory, ResourceOpener, GlideSuppliers.GlideSupplier<Any?> {

    @JvmField
    val kind: Int
    @JvmField
    var context: Context? = null

    constructor(context: Context, kind: Int): super() {
        this.kind = kind
        when (kind) {
            9 -> {
                this.context = context
            }
            else -> {
                this.context = context
            }
        }
    }

    constructor(): super() {
        this.kind = 7
    }

    constructor(context: Context?, kind: Int, static: Boolean): super() {
        this.kind = kind
        this.context = context
    }

    override fun getDataClass(): Class<*> {
        return Drawable::class.java
    }

    /**
     * The drawable comes from the stored context, passed as both of DrawableLoader's first two
     * arguments, rather than from r; id is resolved against theme.
     */
    override fun open(r: Resources?, id: Int, theme: Resources.Theme?): Any? {
        val context = context
        return DrawableLoader.load(context, context, id, theme)
    }

    override fun close(data: Any?) {
        val drawable = data as Drawable?
    }

    /**
     * Kind 2 wraps this instance itself in a ContextLoader. Kind 3 gives an IndexedContextLoader
     * with index 0, and any unlisted kind gets one with index 2; for example, kind 7 from the
     * no-argument constructor gets IndexedContextLoader(null, 2).
     */
    override fun build(multiFactory: ValueProvider?): ModelLoader {
        return when (kind) {
            2 -> {
                ContextLoader(context, this)
            }
            3 -> {
                IndexedContextLoader(context, 0)
            }
            4 -> {
                // Only kind 4 reads multiFactory. It asks for the loader from boxed Integer to
                // AssetFileDescriptor, and a null multiFactory throws NullPointerException here.
                val loader = multiFactory!!.create(Int::class.javaObjectType, AssetFileDescriptor::class.java)
                ContextLoader(context, loader)
            }
            else -> {
                IndexedContextLoader(context, 2)
            }
        }
    }

    /**
     * contextFactory must be set before the factories derived from it. One eventStoreProvider
     * instance is shared by every consumer below.
     */
    fun buildComponents(): RuntimeComponent {
        // Throws IllegalStateException naming the Context class when no context was supplied,
        // before any provider is created.
        val context = checkNotNull(context) { "${Context::class.java.canonicalName} must be set" }
        val components = RuntimeComponent()

        // DoubleCheck.provider caches the first value get() produces, so every consumer of
        // defaultSource shares one instance.
        components.defaultSource = DoubleCheck.provider(DefaultFactory.instance)

        val contextFactory = IndexedFactory(context, 3)
        components.contextFactory = contextFactory

        val creationContextFactory = IndexedFactory(contextFactory, 0)
        components.firstSource = DoubleCheck.provider(PairFactory(contextFactory, creationContextFactory, 0))

        components.secondFactory = IndexedFactory(contextFactory, 2)

        val packageNameProvider = DoubleCheck.provider(IndexedFactory(contextFactory, 1))
        val secondFactory = components.secondFactory
        val eventStoreProvider = DoubleCheck.provider(PairFactory(secondFactory, packageNameProvider, 1))
        components.secondSource = eventStoreProvider

        val schedulerConfig = SchedulerConfig()
        val workScheduler = TripleFactory(contextFactory, eventStoreProvider, schedulerConfig, 1)

        // These reads need defaultSource and firstSource to be assigned above; moving them earlier
        // would read the properties before they are set.
        val executorProvider = components.defaultSource
        val backendRegistry = components.firstSource
        val defaultScheduler = Scheduler(executorProvider, backendRegistry, workScheduler, eventStoreProvider, eventStoreProvider)

        val uploader = PrimaryTask(contextFactory, backendRegistry, eventStoreProvider, workScheduler, executorProvider, eventStoreProvider, eventStoreProvider)

        components.rootSource = DoubleCheck.provider(TripleFactory(defaultScheduler, uploader, SecondaryTask(executorProvider, eventStoreProvider, workScheduler, eventStoreProvider), 0))

        return components
    }

    /**
     * Expects a BlobParams whose blob is a data URL. Returns a content Uri for the saved file, or
     * null when the save fails.
     */
    fun saveToDownloads(data: Any?): Any? {

        val url: BlobParams = data as BlobParams
        val context = context

        var downloadUriLabel: Uri? = null
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

            var file: File? = null
            try {
                val t = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                file = File(t, url.fileName)
                // Canonical paths resolve .. segments, so a fileName such as ../x lands outside
                // Downloads, throws here and ends in a null result after the catch. The added
                // separator also rejects a sibling folder whose name merely starts with the
                // Downloads path.
                if (!file.canonicalPath.startsWith(t.canonicalPath + File.separator)) {
                    throw IOException("File name resolves outside the download directory")
                }

                // Everything after the first comma is the base64 payload. A blob with no comma is
                // decoded whole, because substringAfter returns the full string when the delimiter
                // is missing.
                val bytes = Base64.decode(url.blob.substringAfter(","), Base64.DEFAULT)

                file.toString()
                Logger.info()

                // false truncates any existing file of the same name instead of appending to it.
                // use closes the stream when the write fails too.
                FileOutputStream(file, false).use { fileOutputStream ->
                    fileOutputStream.write(bytes)

                    fileOutputStream.flush()
                    fileOutputStream.close()
                }

            } catch (e: IOException) {
                FirebaseCrashlytics.getInstance().recordException(e)
                file = null
            }

            if (file != null) {
                downloadUriLabel = FileProvider.getUriForFile(context!!, "com.example.app.provider", file)
            }

        } else {

            // The MIME type comes from the data URL header: for data:image/png;base64,... the
            // three cuts give data:image/png;base64, then data:image/png, then image/png.
            val encoded = url.blob.substringBefore(",")

            val encoded2 = encoded.substringBefore(";")

            val mimeType = encoded2.substringAfter(":")

            // API 29 and above: write through the Downloads collection of MediaStore
            val newDownload = ContentValues()
            newDownload.put(MediaStore.MediaColumns.DISPLAY_NAME, url.fileName)
            newDownload.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            newDownload.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)

            val resolver = context!!.contentResolver
            // insert returns null when the entry cannot be created; in that case nothing is
            // written, a Toast is shown and the method returns null.
            downloadUriLabel = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, newDownload)
            if (downloadUriLabel != null) {

                downloadUriLabel.path
                Logger.info()

                try {

                    val bytes = Base64.decode(url.blob.substringAfter(","), Base64.DEFAULT)

                    // If openOutputStream returns null, the block is skipped and the Uri of the
                    // inserted entry is still returned.
                    resolver.openOutputStream(downloadUriLabel)?.use { outputStream ->
                        outputStream.write(bytes)
                        outputStream.flush()
                        outputStream.close()
                    }

                } catch (e: IOException) {
                    Logger.warn()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    // The inserted entry is removed, and null tells the caller the save failed.
                    resolver.delete(downloadUriLabel, null, null)
                    downloadUriLabel = null
                }
            } else {
                Toast.makeText(context, "saveFileUsingMediaStore has uri null", Toast.LENGTH_LONG).show()
            }
        }
        return downloadUriLabel
    }

    override fun get(): Any? {
        // Throws NullPointerException on a holder without a context; a null service result stays
        // null through the nullable cast.
        return context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    }


}
