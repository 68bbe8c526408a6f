/*
 * Navigation directions from the preview to the editor destination, carrying seven values as a
 * Bundle. arguments builds a fresh Bundle on every read and stores each value under a key named
 * after its property. The keys are plain strings, so they have to match whatever reads them.
 * toString is written by hand and prints the label ToEditor rather than the class name.
 */
package app.media.preview

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.File
import java.io.Serializable
import pt.keymaster.fo.R

data class ToEditorDirections(
    val workId: String,               // 1
    val bitmap: Bitmap,               // 2
    val file: File,                   // 3
    val isFromGallery: Boolean,       // 4
    val photoQuality: Int,            // 5
    val workTitle: String?,           // 6
    val applyTo: String?              // 7
): NavDirections {

    override val actionId: Int
        get() = R.id.action_previewFragment_to_editorFragment

    override val arguments: Bundle
        get() = Bundle().apply {
            putString("workId", workId)            // 1st argument
            // Bitmap implements Parcelable, so this first branch is the one taken and the bitmap
            // is stored as a Parcelable.
            if (Parcelable::class.java.isAssignableFrom(Bitmap::class.java)) {
                putParcelable("bitmap", bitmap as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Bitmap::class.java)) {
                putSerializable("bitmap", bitmap as Serializable)
            } else {
                throw UnsupportedOperationException(Bitmap::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            // File is not Parcelable but implements Serializable, so it is stored through
            // putSerializable.
            if (Parcelable::class.java.isAssignableFrom(File::class.java)) {
                putParcelable("file", file as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(File::class.java)) {
                putSerializable("file", file as Serializable)
            } else {
                throw UnsupportedOperationException(File::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            putBoolean("isFromGallery", isFromGallery) // 4th argument
            putInt("photoQuality", photoQuality)       // 5th argument
            // putString accepts null, so a missing workTitle or applyTo is stored as a null entry
            // rather than left out.
            putString("workTitle", workTitle)          // 6th argument
            putString("applyTo", applyTo)         // 7th argument
        }

    override fun toString(): String =
        "ToEditor(workId=$workId, bitmap=$bitmap, file=$file, isFromGallery=$isFromGallery, " +
            "photoQuality=$photoQuality, workTitle=$workTitle, applyTo=$applyTo)"
}
