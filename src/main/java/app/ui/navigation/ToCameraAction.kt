/*
 * Describes navigation along the to_camera action, carrying a work id, a photo quality and an
 * optional title and target. The Navigation library reads actionId and arguments when the action
 * is navigated. equals and hashCode compare all four values, so two actions built from the same
 * arguments are interchangeable.
 */
package app.ui.navigation

import android.os.Bundle
import androidx.navigation.NavDirections
import pt.keymaster.fo.R

class ToCameraAction(
    workId: String,
    workTitle: String?,
    applyTo: String?,
    photoQuality: Int
) : NavDirections {
    val workId: String
    val photoQuality: Int
    val workTitle: String?
    val applyTo: String?

    init {
        this.workId = workId
        this.photoQuality = photoQuality
        this.workTitle = workTitle
        this.applyTo = applyTo
    }

    override val actionId: Int
        get() {
            return R.id.to_camera
        }

    override val arguments: Bundle
        get() {
            // A new Bundle is built on every read. A null workTitle or applyTo is still stored
            // under its key, so a reader that requires the key finds it with a null value.
            val result = Bundle()
            result.putString("workId", this.workId)
            result.putInt("photoQuality", this.photoQuality)
            result.putString("workTitle", this.workTitle)
            result.putString("applyTo", this.applyTo)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is ToCameraAction) {
            return false
        } else if (this.workId != other.workId) {
            return false
        } else if (this.photoQuality != other.photoQuality) {
            return false
        } else if (this.workTitle != other.workTitle) {
            return false
        } else if (this.applyTo != other.applyTo) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = this.workId.hashCode()
        // photoQuality is added as its raw int. With equal workId, title and target, qualities 80
        // and 90 give results that differ by 10 * 31^2 = 9610, because two more multiplications
        // follow.
        result = result * 31 + this.photoQuality
        result = result * 31 + (if (this.workTitle != null) this.workTitle.hashCode() else 0)
        result = result * 31 + (if (this.applyTo != null) this.applyTo.hashCode() else 0)
        return result
    }

    /**
     * The printed name is ToCamera rather than the class name.
     */
    override fun toString(): String {
        return "ToCamera(workId=" + this.workId + ", photoQuality=" + this.photoQuality +
                ", workTitle=" + this.workTitle + ", applyTo=" + this.applyTo + ")"
    }
}
