/*
 * Rebuilds the camera screen's four navigation arguments from a Bundle and exposes three of them
 * again under other names. fromBundle is the only way in from a Bundle, and it either returns a
 * complete instance or throws.
 */
package app.camera.nav

import android.os.Bundle
import androidx.navigation.NavArgs

data class CameraFragmentArgs(
    val workId: String,
    val photoQuality: Int,
    val workTitle: String?,
    val applyTo: String?
) : NavArgs {
    // The capture callback reads the quality, title and apply-to under these names.
    val index get() = photoQuality
    val label get() = workTitle
    val detail get() = applyTo

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): CameraFragmentArgs {
            // The class loader is set before any value is read, so the bundle unparcels with this
            // class's loader.
            bundle.classLoader = CameraFragmentArgs::class.java.classLoader
            // Keys are checked in the order workId, photoQuality, workTitle, applyTo, so the
            // exception names the first missing key; a key being present is what counts.
            if(bundle.containsKey("workId")){
                val workId = bundle.getString("workId")
                    ?: throw IllegalArgumentException("Argument \"workId\" is marked as non-null but was passed a null value.")

                if(bundle.containsKey("photoQuality")){
                    val photoQuality = bundle.getInt("photoQuality")

                    if(bundle.containsKey("workTitle")){
                        // A present key holding null is accepted here, unlike workId.
                        val workTitle = bundle.getString("workTitle")

                        if(bundle.containsKey("applyTo")){
                            val applyTo = bundle.getString("applyTo")
                            return CameraFragmentArgs(workId, photoQuality, workTitle, applyTo)
                        } else {
                            throw IllegalArgumentException("Required argument \"applyTo\" is missing and does not have an android:defaultValue")
                        }

                    } else {
                        throw IllegalArgumentException("Required argument \"workTitle\" is missing and does not have an android:defaultValue")
                    }

                } else {
                    throw IllegalArgumentException("Required argument \"photoQuality\" is missing and does not have an android:defaultValue")
                }

            } else {
                throw IllegalArgumentException("Required argument \"workId\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
