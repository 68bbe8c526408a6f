/*
 * Makes JPEG thumbnails whose longer side is 200 px from a bitmap, an image file or a video frame.
 * Each is saved in the app's cache directory as the given name plus "_thumbnail". All three sizing
 * paths use the same rule and end in saveBitmapToCache.
 */
package app.media2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/** Thumbnail helpers, called as ThumbnailUtils.x. */
object ThumbnailUtils {
    /**
     * createNewFile does nothing if the file exists, and FileOutputStream truncates it, so an
     * older thumbnail is overwritten. A null image writes an empty file.
     */
    fun saveBitmapToCache(context: Context, image: Bitmap?, fileName: String): File {
        val file = File(context.cacheDir, fileName)
        file.createNewFile()
        val bos = ByteArrayOutputStream()
        image?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val bitmapData = bos.toByteArray()
        // use closes the stream when the write fails too.
        FileOutputStream(file).use {
            it.write(bitmapData)
            it.flush()
            it.close()
        }
        return file
    }

    fun createBitmapThumbnail(context: Context, bitmap: Bitmap, fileName: String): File {
        val original = bitmap.width.toFloat() / bitmap.height
        val w: Int
        val h: Int
        // For example, 400x300 gives ratio 1.333 and so 200x150, while 300x400 gives 150x200 and a
        // square falls to the else branch as 200x200. Smaller images are scaled up. A short side
        // that truncates to 0, as with 1000x1, makes createScaledBitmap throw
        // IllegalArgumentException.
        if (bitmap.width > bitmap.height) {
            w = 200
            h = (w / original).toInt()
        } else {
            h = 200
            w = (h * original).toInt()
        }
        val resized = Bitmap.createScaledBitmap(bitmap, w, h, true)
        return saveBitmapToCache(context, resized, "${fileName}_thumbnail")
    }

    /** createFileThumbnail under the name that UploadImageEditedWorker calls. */
    fun createThumbnail(context: Context, file: File) = createFileThumbnail(context, file)

    fun createFileThumbnail(context: Context, file: File): File {
        // decodeFile returns null for a file it can't decode, and reading width from that null
        // throws NullPointerException.
        val bitmap = BitmapFactory.decodeFile(file.path)
        val original = bitmap.width.toFloat() / bitmap.height
        val w: Int
        val h: Int
        if (bitmap.width > bitmap.height) {
            w = 200
            h = (w / original).toInt()
        } else {
            h = 200
            w = (h * original).toInt()
        }
        val resized = Bitmap.createScaledBitmap(bitmap, w, h, true)
        return saveBitmapToCache(context, resized, "${file.name}_thumbnail")
    }

    fun createVideoThumbnail(videoFile: File, uri: Uri, context: Context): File {
        val retriever = MediaMetadataRetriever()
        val resultBitmap: Bitmap? = try {
            retriever.setDataSource(context, uri)
            // A null frame leaves resultBitmap null, so an empty file is saved. The retriever is
            // released on both the normal and the failing path, and videoFile supplies only the
            // name.
            val scaled = retriever.frameAtTime?.let { frame ->
                val original = frame.width.toFloat() / frame.height
                val w: Int
                val h: Int
                if (frame.width > frame.height) {
                    w = 200
                    h = (w / original).toInt()
                } else {
                    h = 200
                    w = (h * original).toInt()
                }
                Bitmap.createScaledBitmap(frame, w, h, true)
            }
            retriever.release()
            scaled
        } catch (e: Exception) {
            retriever.release()
            throw e
        }
        return saveBitmapToCache(context, resultBitmap, "${videoFile.name}_thumbnail")
    }
}
