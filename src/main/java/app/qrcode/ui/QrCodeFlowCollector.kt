/*
 * Feeds each view model UI state to EditorStateCollector, collecting only while the activity is at
 * least STARTED and restarting collection each time it returns to that state.
 */
package app.qrcode.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle

import app.editor.EditorStateCollector

import kotlinx.coroutines.CoroutineScope

import pt.keymaster.fo.qrcode.QrCodeActivity

class QrCodeFlowCollector(val activity: QrCodeActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.viewModel.value.uiState
            .flowWithLifecycle(activity.lifecycle, Lifecycle.State.STARTED)
            .collect(EditorStateCollector(activity, 3))
    }
}
