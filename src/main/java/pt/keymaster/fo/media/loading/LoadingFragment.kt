/*
 * Routes from a loading screen to one of three media destinations, chosen once in onCreate from
 * the navigation arguments. The startDest string picks camera, capture or preview, and each action
 * passes the work id, title, applyTo and the relevant quality values on unchanged.
 */
package pt.keymaster.fo.media.loading

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.ui.navigation.LoadingFragmentArgs
import app.ui.navigation.ToCameraAction
import app.ui.navigation.ToCaptureAction
import app.ui.navigation.ToPreviewAction
import pt.keymaster.fo.media.model.CameraType

class LoadingFragment : Fragment() {

    private val navArgs: LoadingFragmentArgs by navArgs()
    private val args get() = navArgs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Navigation happens only when the controller has a current destination; otherwise this
        // screen stays and nothing is done.
        findNavController().let { navController ->
            navController.currentDestination?.let {

                // Any startDest other than the two keys, null included, falls to preview, where
                // uri must be non-null or the !! throws. A mimeType such as image/jpeg gives
                // PHOTO; null or video/mp4 gives VIDEO.
                when (args.startDest) {

                    "CAMERA_KEY" -> navController.navigate(
                        ToCameraAction(
                            workId = args.workId,
                            workTitle = args.workTitle,
                            applyTo = args.applyTo,
                            photoQuality = args.photoQuality
                        )
                    )

                    "CAPTURE_KEY" -> navController.navigate(
                        ToCaptureAction(
                            workId = args.workId,
                            workTitle = args.workTitle,
                            applyTo = args.applyTo,
                            videoQuality = args.videoQuality
                        )
                    )

                    else -> navController.navigate(
                        ToPreviewAction(
                            uri = args.uri!!,
                            cameraType =
                            if (args.mimeType.orEmpty().contains("image/"))
                                CameraType.PHOTO else CameraType.VIDEO,
                            workId = args.workId,
                            photoQuality = args.photoQuality,
                            videoQuality = args.videoQuality,
                            workTitle = args.workTitle,
                            applyTo = args.applyTo
                        )
                    )
                }
            }
        }
    }
}
