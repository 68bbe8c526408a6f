/*
 * Describes the navigation step to the preview screen. It carries the captured media's Uri, the
 * camera type and the work details, and turns them into the argument Bundle on demand. The Bundle
 * also always holds a zero videoQuality and a false isFromGallery, which no constructor parameter
 * sets.
 */
package app.camera.nav

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import pt.keymaster.fo.R
import pt.keymaster.fo.media.model.CameraType
import java.io.Serializable

data class ToPreviewAction(
    val uri: Uri,
    val cameraType: CameraType,
    val workId: String,
    val photoQuality: Int,
    val workTitle: String?,
    val applyTo: String?,
) : NavDirections {
    override val actionId: Int get() = R.id.toPreview

    override val arguments: Bundle
        get() {
            // A new Bundle is built on every read of arguments, so changing it doesn't change the
            // action.
            val result = Bundle()
            // Parcelable is tried before Serializable; android.net.Uri implements Parcelable, so
            // the first branch is taken.
            if (Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
                result.putParcelable("uri", this.uri as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Uri::class.java)) {
                result.putSerializable("uri", this.uri as Serializable)
            } else {
                throw UnsupportedOperationException(Uri::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            // CameraType goes through the same check, and if it implemented neither interface
            // every read of arguments would throw.
            if (Parcelable::class.java.isAssignableFrom(CameraType::class.java)) {
                result.putParcelable("cameraType", this.cameraType as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(CameraType::class.java)) {
                result.putSerializable("cameraType", this.cameraType as Serializable)
            } else {
                throw UnsupportedOperationException(CameraType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            // These four keys are the same names that CameraFragmentArgs.fromBundle requires.
            result.putString("workId", this.workId)
            result.putInt("photoQuality", this.photoQuality)
            result.putInt("videoQuality", 0)
            result.putBoolean("isFromGallery", false)
            result.putString("workTitle", this.workTitle)
            result.putString("applyTo", this.applyTo)
            return result
        }

    // Includes the fixed videoQuality and isFromGallery arguments.
    override fun hashCode(): Int {
        var result = uri.hashCode()
        result = 31 * result + cameraType.hashCode()
        result = 31 * result + workId.hashCode()
        result = 31 * result + photoQuality
        // The fixed values add the same amount for every instance, so two actions equal in their
        // six properties still hash alike; false.hashCode() is 1237 on the JVM.
        result = 31 * result + 0
        result = 31 * result + false.hashCode()
        result = 31 * result + (workTitle?.hashCode() ?: 0)
        result = 31 * result + (applyTo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ToPreview(uri=" + uri + ", cameraType=" + cameraType + ", workId=" + workId + ", photoQuality=" + photoQuality + ", videoQuality=" + 0 + ", isFromGallery=" + false + ", workTitle=" + workTitle + ", applyTo=" + applyTo + ")"
    }
}
