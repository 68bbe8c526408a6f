/*
 * Describes navigation to the preview screen under the toPreview action. It packs the captured
 * media Uri, the camera type, the work details and two fixed flags into a Bundle. The Bundle is
 * built anew on each read of arguments. photoQuality is always 0 and isFromGallery is always
 * false, so neither is a constructor parameter.
 */
package app.capture.actions

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import pt.keymaster.fo.media.model.CameraType
import pt.keymaster.fo.R

data class ToPreviewDirections(
    val uri: Uri,
    val cameraType: CameraType,
    val workId: String,
    val videoQuality: Int,
    val workTitle: String?,
    val applyTo: String?
) : NavDirections {
    /**
     * Action id that the navigation controller uses to find the preview destination.
     */
    override val actionId: Int get() = R.id.toPreview

    override val arguments: Bundle get() = Bundle().apply {
        // The branch is picked at runtime by class. Uri implements Parcelable, so the Parcelable
        // path is taken.
        if (Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
            putParcelable("uri", this@ToPreviewDirections.uri as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Uri::class.java)) {
            putSerializable("uri", this@ToPreviewDirections.uri as Serializable)
        } else {
            throw UnsupportedOperationException(Uri::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        // CameraType is stored as Parcelable or Serializable, whichever it implements. If it
        // implements neither, building the arguments throws.
        if (Parcelable::class.java.isAssignableFrom(CameraType::class.java)) {
            putParcelable("cameraType", this@ToPreviewDirections.cameraType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CameraType::class.java)) {
            putSerializable("cameraType", this@ToPreviewDirections.cameraType as Serializable)
        } else {
            throw UnsupportedOperationException(CameraType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        putString("workId", this@ToPreviewDirections.workId)
        putInt("photoQuality", 0)
        putInt("videoQuality", this@ToPreviewDirections.videoQuality)
        putBoolean("isFromGallery", false)
        putString("workTitle", this@ToPreviewDirections.workTitle)
        putString("applyTo", this@ToPreviewDirections.applyTo)
    }

    // photoQuality (always 0) and isFromGallery (always false) take part in hashing
    override fun hashCode(): Int {
        // Each field is folded in with a multiplier of 31, and null strings count as 0.
        var result = uri.hashCode()
        result = result * 31 + cameraType.hashCode()
        result = result * 31 + workId.hashCode()
        result = result * 31 + 0
        result = result * 31 + videoQuality
        result = result * 31 + false.hashCode()
        result = result * 31 + (workTitle?.hashCode() ?: 0)
        result = result * 31 + (applyTo?.hashCode() ?: 0)
        return result
    }

    /**
     * The fixed values appear in the text so that it matches the Bundle contents.
     */
    override fun toString(): String =
        "ToPreview(uri=$uri, cameraType=$cameraType, workId=$workId, photoQuality=0, videoQuality=$videoQuality, isFromGallery=false, workTitle=$workTitle, applyTo=$applyTo)"
}
