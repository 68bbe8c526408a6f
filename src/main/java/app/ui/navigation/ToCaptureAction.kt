/*
 * Describes navigation along the to_capture action, carrying a work id, a video quality and an
 * optional title and target. The Navigation library takes the destination from actionId and the
 * destination's inputs from arguments. equals and hashCode cover all four values, giving the
 * action value semantics.
 */
package app.ui.navigation

import android.os.Bundle
import androidx.navigation.NavDirections
import pt.keymaster.fo.R

class ToCaptureAction(
    workId: String,
    workTitle: String?,
    applyTo: String?,
    videoQuality: Int
) : NavDirections {
    val workId: String
    val videoQuality: Int
    val workTitle: String?
    val applyTo: String?

    init {
        this.workId = workId
        this.videoQuality = videoQuality
        this.workTitle = workTitle
        this.applyTo = applyTo
    }

    override val actionId: Int
        get() {
            return R.id.to_capture
        }

    override val arguments: Bundle
        get() {
            // A fresh Bundle is built each time arguments is read. Null workTitle and applyTo are
            // written as explicit nulls, so their keys exist for a reader that demands them.
            val result = Bundle()
            result.putString("workId", this.workId)
            result.putInt("videoQuality", this.videoQuality)
            result.putString("workTitle", this.workTitle)
            result.putString("applyTo", this.applyTo)
            return result
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is ToCaptureAction) {
            return false
        } else if (this.workId != other.workId) {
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
        var result = this.workId.hashCode()
        // videoQuality enters as its raw int. Two actions that differ only by quality 1 against 2
        // end up 31^2 = 961 apart, because the title and target steps each multiply once more.
        result = result * 31 + this.videoQuality
        result = result * 31 + (if (this.workTitle != null) this.workTitle.hashCode() else 0)
        result = result * 31 + (if (this.applyTo != null) this.applyTo.hashCode() else 0)
        return result
    }

    /**
     * The printed name is ToCapture rather than the class name.
     */
    override fun toString(): String {
        return "ToCapture(workId=" + this.workId + ", videoQuality=" + this.videoQuality +
                ", workTitle=" + this.workTitle + ", applyTo=" + this.applyTo + ")"
    }
}
