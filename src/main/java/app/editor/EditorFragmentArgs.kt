/*
 * Reads the editor screen's navigation arguments from a Bundle and gathers them into one immutable
 * value. fromBundle checks the keys in a fixed order and throws IllegalArgumentException at the
 * first missing key. All seven keys must be present, even the nullable workTitle and applyTo.
 * workId, bitmap and file must also be non-null, and a null value gets a different message from a
 * missing key.
 */
package app.editor

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.File
import java.io.Serializable

public data class EditorFragmentArgs(
  public val workId: String,
  public val bitmap: Bitmap,
  public val file: File,
  public val isFromGallery: Boolean,
  public val photoQuality: Int,
  public val workTitle: String?,
  public val applyTo: String?,
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): EditorFragmentArgs {
      // The class loader is set before any read so the parcelled Bitmap and serialized File can be
      // unmarshalled with this app's classes.
      bundle.setClassLoader(EditorFragmentArgs::class.java.classLoader)
      val __workId : String?
      if (bundle.containsKey("workId")) {
        __workId = bundle.getString("workId")
        if (__workId == null) {
          throw IllegalArgumentException("Argument \"workId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"workId\" is missing and does not have an android:defaultValue")
      }

      val __bitmap : Bitmap?
      if (bundle.containsKey("bitmap")) {
        // Bitmap implements Parcelable, so the value is read with the untyped get and cast. A
        // value of another type stored under this key makes the cast throw ClassCastException.
        if (Parcelable::class.java.isAssignableFrom(Bitmap::class.java) ||
            Serializable::class.java.isAssignableFrom(Bitmap::class.java)) {
          __bitmap = bundle.get("bitmap") as Bitmap?
        } else {
          throw UnsupportedOperationException(Bitmap::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }

        if (__bitmap == null) {
          throw IllegalArgumentException("Argument \"bitmap\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"bitmap\" is missing and does not have an android:defaultValue")
      }

      val __file : File?
      if (bundle.containsKey("file")) {
        // File implements Serializable, so it goes through the same untyped get and cast as
        // bitmap.
        if (Parcelable::class.java.isAssignableFrom(File::class.java) ||
            Serializable::class.java.isAssignableFrom(File::class.java)) {
          __file = bundle.get("file") as File?
        } else {
          throw UnsupportedOperationException(File::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }

        if (__file == null) {
          throw IllegalArgumentException("Argument \"file\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"file\" is missing and does not have an android:defaultValue")
      }

      val __isFromGallery : Boolean
      if (bundle.containsKey("isFromGallery")) {
        // Presence is checked first because getBoolean returns false for a missing key, which
        // would hide an argument that was never passed.
        __isFromGallery = bundle.getBoolean("isFromGallery")
      } else {
        throw IllegalArgumentException("Required argument \"isFromGallery\" is missing and does not have an android:defaultValue")
      }

      val __photoQuality : Int
      if (bundle.containsKey("photoQuality")) {
        // Likewise, getInt returns 0 for a missing key, so the key must be checked before reading.
        __photoQuality = bundle.getInt("photoQuality")
      } else {
        throw IllegalArgumentException("Required argument \"photoQuality\" is missing and does not have an android:defaultValue")
      }

      val __workTitle : String?
      if (bundle.containsKey("workTitle")) {
        // Only the key is required here. A stored null passes straight through as a null title,
        // and applyTo below behaves the same way.
        __workTitle = bundle.getString("workTitle")
      } else {
        throw IllegalArgumentException("Required argument \"workTitle\" is missing and does not have an android:defaultValue")
      }

      val __applyTo : String?
      if (bundle.containsKey("applyTo")) {
        __applyTo = bundle.getString("applyTo")
      } else {
        throw IllegalArgumentException("Required argument \"applyTo\" is missing and does not have an android:defaultValue")
      }

      return EditorFragmentArgs(__workId, __bitmap, __file, __isFromGallery, __photoQuality,
          __workTitle, __applyTo)
    }
  }
}
