/*
 * Describes navigation along the to_preview action with a media uri, camera type, work id, both
 * qualities and an optional title and target. The arguments Bundle always adds isFromGallery =
 * true, the flag that ClickHandler's preview-close branch checks to finish the activity instead of
 * popping back. uri and cameraType go in as Parcelable or Serializable depending on what their
 * classes implement. Any type that implements neither makes every read of arguments throw.
 */
package app.ui.navigation

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import pt.keymaster.fo.R
import pt.keymaster.fo.media.model.CameraType

class ToPreviewAction(
    uri: Uri,
    cameraType: CameraType,
    workId: String,
    photoQuality: Int,
    videoQuality: Int,
    workTitle: String?,
    applyTo: String?
) : NavDirections {
    val uri: Uri
    val cameraType: CameraType
    val workId: String
    val photoQuality: Int
    val videoQuality: Int
    val workTitle: String?
    val applyTo: String?

    init {
        this.uri = uri
        this.cameraType = cameraType
        this.workId = workId
        this.photoQuality = photoQuality
        this.videoQuality = videoQuality
        this.workTitle = workTitle
        this.applyTo = applyTo
    }

    override val actionId: Int
        get() {
            return R.id.to_preview
        }

    override val arguments: Bundle
        get() {
            val result = Bundle()
            // This branch tests the Uri class, not the value; Uri implements Parcelable, so the
            // putParcelable path is taken.
            if (Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
                result.putParcelable("uri", this.uri as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Uri::class.java)) {
                result.putSerializable("uri", this.uri as Serializable)
            } else {
                throw UnsupportedOperationException(Uri::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            // CameraType is stored through whichever interface its class implements; an enum,
            // being Serializable, takes the second path.
            if (Parcelable::class.java.isAssignableFrom(CameraType::class.java)) {
                result.putParcelable("cameraType", this.cameraType as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(CameraType::class.java)) {
                result.putSerializable("cameraType", this.cameraType as Serializable)
            } else {
                throw UnsupportedOperationException(CameraType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            result.putString("workId", this.workId)
            result.putInt("photoQuality", this.photoQuality)
            result.putInt("videoQuality", this.videoQuality)
            // This flag is a constant, not a field, so equals ignores it; hashCode and toString
            // still include it.
            result.putBoolean("isFromGallery", true)
            result.putString("workTitle", this.workTitle)
            result.putString("applyTo", this.applyTo)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is ToPreviewAction) {
            return false
        } else if (this.uri != other.uri) {
            return false
        } else if (this.cameraType != other.cameraType) {
            return false
        } else if (this.workId != other.workId) {
            return false
        } else if (this.photoQuality != other.photoQuality) {
            return false
        } else if (this.videoQuality != other.videoQuality) {
            return false
        } else if (this.workTitle != other.workTitle) {
            return false
        } else if (this.applyTo != other.applyTo) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Same 31-multiplier scheme as the other actions, with an extra step for the constant flag
        // between videoQuality and workTitle.
        var result = this.uri.hashCode()
        result = result * 31 + this.cameraType.hashCode()
        result = result * 31 + this.workId.hashCode()
        result = result * 31 + this.photoQuality
        // true.hashCode() is 1231, so the constant flag is folded in like a field. Because the
        // flag is the same for every instance, equal actions still hash equally.
        result = (result * 31 + this.videoQuality) * 31 + true.hashCode()
        result = result * 31 + (if (this.workTitle != null) this.workTitle.hashCode() else 0)
        result = result * 31 + (if (this.applyTo != null) this.applyTo.hashCode() else 0)
        return result
    }

    /**
     * isFromGallery always prints as true, matching what arguments writes.
     */
    override fun toString(): String {
        return "ToPreview(uri=" + this.uri + ", cameraType=" + this.cameraType + ", workId=" +
                this.workId + ", photoQuality=" + this.photoQuality + ", videoQuality=" + this.videoQuality +
                ", isFromGallery=" + true + ", workTitle=" + this.workTitle +
                ", applyTo=" + this.applyTo + ")"
    }
}
