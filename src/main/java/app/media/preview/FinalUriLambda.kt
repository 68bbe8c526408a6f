/*
 * Suspend block that plays video from the fragment's finalUri, read when the block runs rather
 * than when it is built.
 */
package app.media.preview

import kotlinx.coroutines.CoroutineScope
import pt.keymaster.fo.media.preview.PreviewFragment

class FinalUriLambda(
    private val fragment: PreviewFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.playVideo(
            fragment.finalUri
        )
    }
}
