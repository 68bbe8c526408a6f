/*
 * Rebuilds the capture screen's four navigation arguments from a Bundle and rejects any bundle
 * that lacks one of the keys. Only workId must also hold a non-null value. workTitle and applyTo
 * accept a stored null, and videoQuality is read as an Int.
 */
package app.capture.actions

import android.os.Bundle
import androidx.navigation.NavArgs

data class CaptureFragmentArgs(
    val workId: String,
    val videoQuality: Int,
    val workTitle: String?,
    val applyTo: String?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CaptureFragmentArgs {
            // Points the bundle at this class's loader before any value is read, so that
            // app-defined objects can be unpacked.
            bundle.classLoader = CaptureFragmentArgs::class.java.classLoader
            val workId: String
            if (bundle.containsKey("workId")) {
                // A key that is present but holds null is refused here as well.
                workId = bundle.getString("workId")
                    ?: throw IllegalArgumentException("Argument \"workId\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"workId\" is missing and does not have an android:defaultValue")
            }
            val videoQuality: Int
            if (bundle.containsKey("videoQuality")) {
                videoQuality = bundle.getInt("videoQuality")
            } else {
                throw IllegalArgumentException("Required argument \"videoQuality\" is missing and does not have an android:defaultValue")
            }
            val workTitle: String?
            if (bundle.containsKey("workTitle")) {
                // A missing key throws, but a key explicitly stored as null yields null.
                workTitle = bundle.getString("workTitle")
            } else {
                throw IllegalArgumentException("Required argument \"workTitle\" is missing and does not have an android:defaultValue")
            }
            val applyTo: String?
            if (bundle.containsKey("applyTo")) {
                applyTo = bundle.getString("applyTo")
            } else {
                throw IllegalArgumentException("Required argument \"applyTo\" is missing and does not have an android:defaultValue")
            }
            return CaptureFragmentArgs(
                workId,
                videoQuality,
                workTitle,
                applyTo
            )
        }
    }
}
