/*
 * Typed holder for the preview screen's navigation arguments, rebuilt from a Bundle by fromBundle.
 * Every key must be present, even for the two nullable strings, and a missing key throws
 * IllegalArgumentException. The object readers also reject a stored null, but the Int and Boolean
 * readers cannot detect a bad value, because the Bundle getters return a default instead.
 */
package app.media.preview

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import kotlin.jvm.JvmStatic
import pt.keymaster.fo.media.model.CameraType

data class PreviewFragmentArgs(
    val uri: Uri,
    val cameraType: CameraType,
    val workId: String,
    val photoQuality: Int,
    val videoQuality: Int,
    val isFromGallery: Boolean,
    val workTitle: String?,
    val applyTo: String?
) : NavArgs {
    /** A gallery pick is only acknowledged after sending: it has no second send. */
    val isReadOnly get() = isFromGallery

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PreviewFragmentArgs {
            return PreviewFragmentArgs(
                bundle.requireParcelable("uri"),
                bundle.requireParcelable("cameraType"),
                bundle.requireString("workId"),
                bundle.requireInt("photoQuality"), bundle.requireInt("videoQuality"),
                bundle.requireBoolean("isFromGallery"),
                bundle.requireNullableString("workTitle"), bundle.requireNullableString("applyTo")
            )
        }

        private inline fun <reified T : Any> Bundle.requireParcelable(key: String): T {
            // The class loader is set before any read so that app classes such as CameraType can
            // be unparcelled.
            classLoader = PreviewFragmentArgs::class.java.classLoader
            if (!containsKey(key)) throw IllegalArgumentException("Required argument \"$key\" is missing and does not have an android:defaultValue")
            // The reified type is checked before reading; an enum passes because every enum is
            // Serializable.
            if (!Parcelable::class.java.isAssignableFrom(T::class.java) && !Serializable::class.java.isAssignableFrom(T::class.java)) {
                throw UnsupportedOperationException(T::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            // The key is known to be present here, so null can only mean a stored null; a value of
            // another type fails the cast with ClassCastException.
            return get(key) as T? ?: throw IllegalArgumentException("Argument \"$key\" is marked as non-null but was passed a null value.")
        }

        private fun Bundle.requireString(key: String): String {
            if (!containsKey(key)) throw IllegalArgumentException("Required argument \"$key\" is missing and does not have an android:defaultValue")
            return getString(key) ?: throw IllegalArgumentException("Argument \"$key\" is marked as non-null but was passed a null value.")
        }

        private fun Bundle.requireNullableString(key: String): String? {
            if (!containsKey(key)) throw IllegalArgumentException("Required argument \"$key\" is missing and does not have an android:defaultValue")
            // A stored null, or a value that is not a String, comes back as null without an error.
            return getString(key)
        }

        private fun Bundle.requireInt(key: String): Int {
            if (!containsKey(key)) throw IllegalArgumentException("Required argument \"$key\" is missing and does not have an android:defaultValue")
            // A value of another type yields 0 rather than an error.
            return getInt(key)
        }

        private fun Bundle.requireBoolean(key: String): Boolean {
            if (!containsKey(key)) throw IllegalArgumentException("Required argument \"$key\" is missing and does not have an android:defaultValue")
            // A value of another type yields false rather than an error.
            return getBoolean(key)
        }
    }
}
