/*
 * Turns a finished media scan into video playback.
 */
package app.media.preview

import android.media.MediaScannerConnection
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pt.keymaster.fo.media.preview.PreviewFragment

/** On API 28 and below the video plays once the media scanner has given its content uri. */
class ScanCompletedListener(private val fragment: PreviewFragment) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        // A null uri returns before anything changes, so contentUri keeps its old value and
        // nothing is launched.
        fragment.contentUri = uri ?: return
        // lifecycleScope runs FinalUriLambda on the main thread and cancels it when the fragment
        // is destroyed.
        fragment.lifecycleScope.launch(block = FinalUriLambda(fragment))
    }
}
