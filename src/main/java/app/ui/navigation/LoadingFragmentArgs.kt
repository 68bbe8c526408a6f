/*
 * Holds the eight navigation arguments of a loading screen and rebuilds them from a Bundle.
 * fromBundle checks keys in a fixed order (startDest, workId, uri, mimeType, photoQuality,
 * videoQuality, workTitle, applyTo) and throws IllegalArgumentException at the first absent one.
 * Every key must therefore be present, even where its value may be null. equals, hashCode and
 * toString cover all eight fields in that same order, giving data-class value semantics.
 */
package app.ui.navigation

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

/**
 * Only startDest and workId must be non-null; the other reference fields accept a key stored with
 * an explicit null.
 */
class LoadingFragmentArgs(

    val startDest: String,
    val workId: String,
    val uri: Uri?,
    val mimeType: String?,
    val photoQuality: Int,
    val videoQuality: Int,
    val workTitle: String?,
    val applyTo: String?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LoadingFragmentArgs {
            val bundle1 = bundle
            // The class loader is set before any read so that the parcelled Uri under "uri" can be
            // restored.
            bundle1.setClassLoader(LoadingFragmentArgs::class.java.classLoader)
            val startDest: String
            if (!bundle1.containsKey("startDest")) {
                throw IllegalArgumentException("Required argument \"startDest\" is missing and does not have an android:defaultValue")
            } else {
                // A key that is present but holds null also fails, because startDest is non-null.
                startDest = bundle1.getString("startDest") ?: throw IllegalArgumentException("Argument \"startDest\" is marked as non-null but was passed a null value.")
                return if (!bundle1.containsKey("workId")) {
                    throw IllegalArgumentException("Required argument \"workId\" is missing and does not have an android:defaultValue")
                } else {
                    val workId = bundle1.getString("workId") ?: throw IllegalArgumentException("Argument \"workId\" is marked as non-null but was passed a null value.")
                    val uri: Uri?
                    val mimeType: String?
                    val photoQuality: Int
                    val videoQuality: Int
                    val workTitle: String?
                    val applyTo: String?
                    if (!bundle1.containsKey("uri")) {
                        throw IllegalArgumentException("Required argument \"uri\" is missing and does not have an android:defaultValue")
                    } else {
                        // These checks test the Uri class, not the stored value; Uri implements
                        // Parcelable, so the first condition is false and neither throw is
                        // reached.
                        if (!Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
                            if (!Serializable::class.java.isAssignableFrom(Uri::class.java)) {
                                throw UnsupportedOperationException(Uri::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                            }
                        }
                        // A key stored with null yields a null uri, which is accepted; a value of
                        // another type makes this cast throw ClassCastException.
                        uri = (bundle1.get("uri")) as Uri?

                        if (!bundle1.containsKey("mimeType")) {
                            throw IllegalArgumentException("Required argument \"mimeType\" is missing and does not have an android:defaultValue")
                        } else {
                            // mimeType, workTitle and applyTo may come back null even though their
                            // keys are required.
                            mimeType = bundle1.getString("mimeType")
                            if (!bundle1.containsKey("photoQuality")) {
                                throw IllegalArgumentException("Required argument \"photoQuality\" is missing and does not have an android:defaultValue")
                            } else {
                                // Only the key's presence is checked; getInt returns 0 if the
                                // stored value is not an int.
                                photoQuality = bundle1.getInt("photoQuality")
                                if (!bundle1.containsKey("videoQuality")) {
                                    throw IllegalArgumentException("Required argument \"videoQuality\" is missing and does not have an android:defaultValue")
                                } else {
                                    videoQuality = bundle1.getInt("videoQuality")
                                    if (!bundle1.containsKey("workTitle")) {
                                        throw IllegalArgumentException("Required argument \"workTitle\" is missing and does not have an android:defaultValue")
                                    } else {
                                        workTitle = bundle1.getString("workTitle")
                                        if (!bundle1.containsKey("applyTo")) {
                                            throw IllegalArgumentException("Required argument \"applyTo\" is missing and does not have an android:defaultValue")
                                        } else {
                                            applyTo = bundle1.getString("applyTo")
                                            // Reached only when all eight keys were found; this
                                            // value becomes the result of the whole nested chain.
                                            LoadingFragmentArgs(startDest = startDest, workId = workId,
                                                uri = uri, mimeType = mimeType,
                                                photoQuality = photoQuality, videoQuality = videoQuality,
                                                workTitle = workTitle, applyTo = applyTo
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fields are compared in declaration order and the first difference returns false; nullable
     * fields compare equal when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is LoadingFragmentArgs) {
            return false
        } else if (this.startDest != other.startDest) {
            return false
        } else if (this.workId != other.workId) {
            return false
        } else if (this.uri != other.uri) {
            return false
        } else if (this.mimeType != other.mimeType) {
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

    /**
     * Each step multiplies the running result by 31 and adds the next field's hash, so equal args
     * always hash equally. If two instances differ only by photoQuality 5 against 6, the results
     * differ by 31^3 = 29791 (modulo Int overflow), because three more multiplications follow that
     * field.
     */
    override fun hashCode(): Int {
        var result = this.startDest.hashCode()
        result = result * 31 + this.workId.hashCode()
        // Null fields contribute 0, which keeps the hash defined for every allowed value.
        result = result * 31 + (if (this.uri != null) this.uri.hashCode() else 0)
        result = result * 31 + (if (this.mimeType != null) this.mimeType.hashCode() else 0)
        result = result * 31 + this.photoQuality
        result = result * 31 + this.videoQuality
        result = result * 31 + (if (this.workTitle != null) this.workTitle.hashCode() else 0)
        result = result * 31 + (if (this.applyTo != null) this.applyTo.hashCode() else 0)
        return result
    }

    /**
     * Prints all eight fields, so nulls appear as the text "null".
     */
    override fun toString(): String {
        return "LoadingFragmentArgs(startDest=" + this.startDest + ", workId=" + this.workId +
                ", uri=" + this.uri + ", mimeType=" + this.mimeType + ", photoQuality=" + this.photoQuality +
                ", videoQuality=" + this.videoQuality + ", workTitle=" + this.workTitle + ", applyTo=" + this.applyTo + ")"
    }
}
