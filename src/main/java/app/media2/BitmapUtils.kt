/*
 * Decodes images from a file path with a content URI as fallback, turns them upright from their
 * EXIF orientation, and compresses bitmaps to in-memory JPEG streams. Rotation goes through
 * rotateBitmap, which recycles its input. So once rotateImageIfRequired or
 * rotateImageIfRequiredByUri returns a rotated copy, the bitmap passed in must not be used again.
 * Decode and EXIF failures are logged to Crashlytics and become null or an unchanged image instead
 * of being thrown.
 */
package app.media2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/** Bitmap helpers, called as BitmapUtils.x. */
object BitmapUtils {
    /**
     * Maps imageLevel to JPEG quality: 1 gives 80, 2 or 3 give 50, and any other value, including
     * 0 or negatives, gives 100. The whole compressed image is held in memory.
     */
    fun bitmapToInputStream(bitmap: Bitmap, imageLevel: Int): ByteArrayInputStream {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val compressLevel = when (imageLevel) {
            1 -> 80
            2, 3 -> 50
            else -> 100
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressLevel, byteArrayOutputStream)
        return ByteArrayInputStream(byteArrayOutputStream.toByteArray())
    }

    /**
     * decodeFile usually returns null instead of throwing when the file is missing or can't be
     * decoded, so the URI branch runs in both cases. The result is null only when both sources
     * fail.
     */
    fun decodeBitmapFromFileOrUri(context: Context, filePath: String, uri: Uri): Bitmap? {
        var img = try {
            BitmapFactory.decodeFile(filePath)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("decodeBitmapFileOrUri filePath: $filePath and uri: $uri")
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }

        if (img == null) {
            var inputStream: InputStream? = null
            try {
                val options = BitmapFactory.Options()
                inputStream = context.contentResolver.openInputStream(uri)
                img = BitmapFactory.decodeStream(inputStream, Rect(), options)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("decodeBitmapUri uri: $uri")
                FirebaseCrashlytics.getInstance().recordException(e)
            } finally {
                inputStream?.let {
                    // A close failure is ignored so that a bitmap already decoded is still
                    // returned.
                    try { it.close() } catch (_: IOException) {}
                }
            }
        }
        return img
    }

    fun rotateBitmap(source: Bitmap, angle: Int): Bitmap {
        val matrix = Matrix().apply { postRotate(angle.toFloat()) }
        val result = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        // Recycling frees the source's pixels, so callers may use only the returned bitmap from
        // here on.
        source.recycle()
        return result
    }

    /**
     * Only the 90, 180 and 270 orientations rotate; normal, undefined and mirrored values return
     * img unchanged. The when never yields null, so the URI fallback runs only when reading EXIF
     * from path throws.
     */
    fun rotateImageIfRequired(context: Context, img: Bitmap, path: String, uri: Uri): Bitmap {
        return try {
            val ei = ExifInterface(path)
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(img, 90)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(img, 180)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(img, 270)
                else -> img
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        } ?: rotateImageIfRequiredByUri(img, uri, context)
    }

    fun rotateImageIfRequiredByUri(img: Bitmap, uri: Uri, context: Context): Bitmap {
        var image = img
        val ei = try {
            val stream = context.contentResolver.openInputStream(uri)
            // The EXIF data is read in the constructor, so the stream is closed right after.
            if (stream != null) stream.use { ExifInterface(it) } else null
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("rotateImageIfRequiredByUri failed to get ExifInterface")
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }

        // A null stream or any failure leaves ei null, and the image comes back as passed in.
        if (ei != null) {
            image = when (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(image, 90)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(image, 180)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(image, 270)
                else -> image
            }
        }
        return image
    }
}
