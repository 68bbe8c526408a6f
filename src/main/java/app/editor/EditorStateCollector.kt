/*
 * Collects UI state flows and applies each value to a screen, with kind choosing both the value
 * type and what target is. Kind 0 maps EditorUiState onto an EditorFragment, 1 maps internet
 * availability onto a MediaActivity, 2 maps PreviewUiState onto a PreviewFragment, and 3 maps
 * QrCodeUiState onto a QrCodeActivity. Any other kind stores the first value in a Ref.ObjectRef
 * and aborts collection. The screen branches keep the current dialog in the target's dialog field,
 * so a later emission can dismiss the loading dialog before showing a result or error. The
 * file-level suppression lets the code reach AbortFlowException, which kotlinx.coroutines declares
 * internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.editor

import app.media2.ClickBinder
import app.media.preview.DismissListener
import app.media.preview.PreviewClickListener
import app.media.preview.PreviewNavigationLambda
import app.media.state.MediaStateAction as MediaActivityCallback
import app.qrcode.ui.QrCodeStatus
import app.qrcode.ui.QrCodeUiState
import app.texteditor.NoInternetRetryAction
import app.ui.color.ClickHandler
import android.widget.Toast
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import androidx.fragment.app.FragmentContainerView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.dialog.DialogBuilder
import logging.AppHolder
import pt.keymaster.fo.coreui.components.NoInternetView
import pt.keymaster.fo.media.editor.EditorFragment
import pt.keymaster.fo.media.editor.EditorUiState
import pt.keymaster.fo.media.main.MediaActivity
import pt.keymaster.fo.media.model.FileTypeUi
import pt.keymaster.fo.media.preview.PreviewFragment
import pt.keymaster.fo.media.preview.PreviewUiState
import pt.keymaster.fo.qrcode.QrCodeActivity

/**
 * target is cast according to kind on every emission, so it must match the kind; a mismatch throws
 * ClassCastException.
 */
class EditorStateCollector(
    val target: Any,
    val kind: Int,
) : FlowCollector<Any?> {

    /**
     * Runs on the collecting coroutine for each emitted value. The class keeps no state between
     * emissions, so each call acts only on the value passed in and the target's current fields.
     */
    override suspend fun emit(arg: Any?) {
        when (kind) {
            0 -> {
                val state = arg as EditorUiState
                val fragment = target as EditorFragment
                // The flags are checked by separate ifs, not else-if, so a state with several
                // flags set runs each block in order. For example, isSending and workStarted both
                // true show the loading dialog and then replace it at once.
                if (state.isSending) {
                    // binding!! throws if the fragment's view binding is null, so this branch
                    // needs the fragment's view to exist.
                    val binding = fragment.binding!!
                    binding.undoButton.isEnabled = false
                    binding.redoButton.isEnabled = false
                    binding.brushButton.isEnabled = false
                    binding.textButton.isEnabled = false
                    binding.shapeButton.isEnabled = false
                    binding.saveButton.isEnabled = false
                    binding.cancelButton.isEnabled = false
                    // Stored in fragment.dialog so the workStarted and isError blocks, and
                    // EditorActionCallback, can dismiss it later. It is not cancelable, so the
                    // user cannot close it while sending.
                    val builder = DialogBuilder(fragment.requireContext())
                    builder.setLoadingStyle()
                    builder.setCancelable(false)
                    val dialog = builder.create()
                    fragment.dialog = dialog
                    dialog.show()
                }

                if (state.workStarted) {
                    // Dismisses whatever dialog is stored, including the loading one from the
                    // sending step, before the result dialog takes its place in the field.
                    fragment.dialog?.dismiss()
                    val dialogView = LayoutInflater.from(fragment.requireContext())
                        .inflate(pt.keymaster.fo.coreui.R.layout.layout_loading_progress_dialog, null, false)
                    val btnPositive = dialogView.findViewById<MaterialButton>(pt.keymaster.fo.coreui.R.id.btnOk)
                    btnPositive.text = fragment.getString(pt.keymaster.fo.coreui.R.string.media_work_started_ok)
                    // Kind 5 reaches the else branch of EditorActionCallback, which dismisses
                    // fragment.dialog and finishes the activity.
                    ClickBinder.bind(btnPositive, EditorActionCallback(fragment, 5))
                    // The editor's result dialog has a single OK action: both the send button and
                    // the secondary message are hidden.
                    dialogView.findViewById<MaterialButton>(pt.keymaster.fo.coreui.R.id.btnSend).visibility = View.GONE
                    dialogView.findViewById<MaterialTextView>(pt.keymaster.fo.coreui.R.id.tvMessagePrimary)
                        .setText(pt.keymaster.fo.coreui.R.string.success_picture_message_primary)
                    val tvMsgSecondary = dialogView.findViewById<MaterialTextView>(pt.keymaster.fo.coreui.R.id.tvMessageSecondary)
                    tvMsgSecondary.visibility = View.GONE
                    val builder = DialogBuilder(fragment.requireContext())
                    builder.setCustomView(dialogView)
                    // Unlike the loading dialog, this one can be cancelled, and
                    // EditorDismissListener receives the dismissal.
                    builder.setCancelable(true)
                    builder.setOnDismissListener(EditorDismissListener(fragment))
                    val dialog = builder.create()
                    fragment.dialog = dialog
                    dialog.show()
                }

                if (state.isError) {
                    Toast.makeText(
                        fragment.requireContext(),
                        pt.keymaster.fo.media.R.string.media_generic_error,
                        Toast.LENGTH_LONG,
                    ).show()
                    // Dismisses the loading dialog, then re-enables the same seven buttons that
                    // the sending step disabled.
                    fragment.dialog?.dismiss()
                    val binding = fragment.binding!!
                    binding.undoButton.isEnabled = true
                    binding.redoButton.isEnabled = true
                    binding.brushButton.isEnabled = true
                    binding.textButton.isEnabled = true
                    binding.shapeButton.isEnabled = true
                    binding.saveButton.isEnabled = true
                    binding.cancelButton.isEnabled = true
                    // Clearing the flags keeps later emissions from repeating the toast, the
                    // re-enabling and the loading dialog.
                    fragment.viewModel.uiState.update { it.copy(isError = false, isSending = false) }
                }
                if (state.isExit) {
                    // isExit is set by the non-zero kind of EditorDialogClickListener after it
                    // deletes the file.
                    fragment.requireActivity().finish()
                }
            }
            1 -> {
                // true means the network is available, and the no-internet view is animated away
                // only if it is currently shown. false hides the navigation host and shows that
                // view.
                val isInternetAvailable = arg as Boolean
                val activity = target as MediaActivity
                if (isInternetAvailable) {
                    if ((activity.binding.noInternet as NoInternetView).isVisible) {
                        (activity.binding.noInternet as NoInternetView).playWithCallbacks(
                            NoInternetRetryAction(),
                            MediaActivityCallback(activity, 1),
                        )
                    }
                } else {
                    (activity.binding.navHostFragment as FragmentContainerView).isVisible = false
                    (activity.binding.noInternet as NoInternetView).isVisible = true
                    (activity.binding.noInternet as NoInternetView).showNoInternet()
                }
            }
            2 -> {
                val state = arg as PreviewUiState
                AppHolder.logger.logDebug(state.toString())
                val fragment = target as PreviewFragment
                val binding = fragment.binding!!
                // All three buttons stay disabled while loading or after work has started. For
                // example, isLoading false and workStarted true gives !(false || true), so the
                // buttons are disabled.
                binding.sendButton.isEnabled = !(state.isLoading || state.workStarted)
                binding.retryButton.isEnabled = !(state.isLoading || state.workStarted)
                binding.cancelButton.isEnabled = !(state.isLoading || state.workStarted)
                if (state.isLoading) {
                    // Not cancelable, like the editor's loading dialog. It is stored in
                    // fragment.dialog so the workStarted and isError blocks can dismiss it.
                    val builder = DialogBuilder(fragment.requireContext())
                    builder.setLoadingStyle()
                    builder.setCancelable(false)
                    val dialog = builder.create()
                    fragment.dialog = dialog
                    dialog.show()
                }

                if (state.workStarted) {
                    fragment.dialog?.dismiss()
                    val dialogView = LayoutInflater.from(fragment.requireContext())
                        .inflate(pt.keymaster.fo.coreui.R.layout.layout_loading_progress_dialog, null, false)
                    // One BooleanRef is handed to both the OK button's ClickHandler and the
                    // DismissListener, so both work on the same mutable flag for this dialog.
                    val isDialogDismissed = Ref.BooleanRef()
                    val btnPositive = dialogView.findViewById<MaterialButton>(pt.keymaster.fo.coreui.R.id.btnOk)
                    ClickBinder.bind(btnPositive, ClickHandler(1, isDialogDismissed, fragment))
                    val btnSend = dialogView.findViewById<MaterialButton>(pt.keymaster.fo.coreui.R.id.btnSend)
                    ClickBinder.bind(btnSend, PreviewClickListener(fragment, 4))
                    val tvMsgPrimary = dialogView.findViewById<MaterialTextView>(pt.keymaster.fo.coreui.R.id.tvMessagePrimary)
                    val tvMsgSecondary = dialogView.findViewById<MaterialTextView>(pt.keymaster.fo.coreui.R.id.tvMessageSecondary)
                    // A null fileTypeUi falls back to PHOTO, so the picture messages are shown;
                    // VIDEO and OUTRO each pick their own primary and secondary strings.
                    val (primaryStringId, secondaryStringId) = when (state.fileTypeUi ?: FileTypeUi.PHOTO) {
                        FileTypeUi.PHOTO -> Pair(
                            pt.keymaster.fo.coreui.R.string.success_picture_message_primary,
                            pt.keymaster.fo.coreui.R.string.success_picture_message_secondary,
                        )
                        FileTypeUi.VIDEO -> Pair(
                            pt.keymaster.fo.coreui.R.string.success_video_message_primary,
                            pt.keymaster.fo.coreui.R.string.success_video_message_secondary,
                        )
                        FileTypeUi.OUTRO -> Pair(
                            pt.keymaster.fo.coreui.R.string.success_outro_message_primary,
                            pt.keymaster.fo.coreui.R.string.success_outro_message_secondary,
                        )
                    }
                    tvMsgPrimary.setText(primaryStringId)
                    tvMsgSecondary.setText(secondaryStringId)
                    // In read-only mode the dialog is reduced to an OK button. The label changes,
                    // and the send button and secondary message are hidden, overriding the text
                    // set just above.
                    if (fragment.args.isReadOnly) {
                        btnPositive.text = fragment.getString(pt.keymaster.fo.coreui.R.string.media_work_started_ok)
                        btnSend.visibility = View.GONE
                        tvMsgSecondary.visibility = View.GONE
                    }
                    val builder = DialogBuilder(fragment.requireContext())
                    builder.setCustomView(dialogView)
                    builder.setCancelable(true)
                    builder.setOnDismissListener(DismissListener(isDialogDismissed, fragment))
                    val dialog = builder.create()
                    fragment.dialog = dialog
                    dialog.show()
                }
                if (state.isError) {
                    Toast.makeText(
                        fragment.requireContext(),
                        pt.keymaster.fo.media.R.string.media_generic_error,
                        Toast.LENGTH_LONG,
                    ).show()
                    fragment.dialog?.dismiss()
                    // Only isError is cleared here, which stops the toast from repeating;
                    // isLoading is left unchanged.
                    fragment.viewModel.mutableUiState.update { it.copy(isError = false) }
                }
                if (state.isExit) {
                    fragment.requireActivity().finish()
                }
                if (state.isBack) {
                    // Pops the fragment's navigation back stack, whereas isExit finishes the whole
                    // activity.
                    fragment.findNavController().popBackStack()
                }
                if (state.rotatedBitmap != null) {
                    // The work runs in the fragment's lifecycleScope, so it is cancelled when that
                    // lifecycle is destroyed. It is launched again on every emission whose
                    // rotatedBitmap is non-null.
                    fragment.lifecycleScope.launch(block = PreviewNavigationLambda(fragment, state))
                }
            }
            3 -> {
                val state = arg as QrCodeUiState
                // Each status runs its own branch, then the clickability below is recomputed for
                // every status.
                when (state.status) {
                    QrCodeStatus.Idle -> {
                        val activity = target as QrCodeActivity
                        // Does nothing when no dialog has been stored yet.
                        activity.dialog?.dismiss()
                    }
                    QrCodeStatus.Sending -> {
                        val activity = target as QrCodeActivity
                        activity.binding.captureButton.isClickable = false
                        activity.binding.previewImage.isClickable = false
                        val builder = DialogBuilder(activity)
                        builder.setLoadingStyle()
                        builder.setCancelable(false)
                        val dialog = builder.create()
                        activity.dialog = dialog
                        dialog.show()
                    }
                    QrCodeStatus.Completed -> {
                        val activity = target as QrCodeActivity
                        activity.finish()
                    }
                    QrCodeStatus.Error -> {
                        val activity = target as QrCodeActivity
                        Toast.makeText(activity, pt.keymaster.fo.media.R.string.media_generic_error, Toast.LENGTH_LONG).show()
                        // Back to Idle, which dismisses the dialog; the code read stays, so the
                        // user can send it again.
                        activity.viewModel.value.uiStateFlow.update { it.copy(status = QrCodeStatus.Idle) }
                    }
                    QrCodeStatus.Timeout -> {
                        val activity = target as QrCodeActivity
                        Toast.makeText(
                            activity,
                            activity.getString(pt.keymaster.fo.coreui.R.string.qr_code_timeout_message),
                            Toast.LENGTH_SHORT,
                        ).show()
                        // Timeout also clears pendingResult and hides the check view, so, unlike
                        // Error, the code that was read is dropped and the user must capture
                        // again.
                        activity.viewModel.value.uiStateFlow.update { it.copy(status = QrCodeStatus.Idle) }
                        activity.pendingResult = null
                        activity.binding.check.visibility = View.GONE
                        activity.binding.captureButton.isClickable = true
                        activity.binding.previewImage.isClickable = true
                    }
                }
                // Runs after every status branch and uses the emitted status, so taps are blocked
                // only for Sending. For Error and Timeout the status here is still Error or
                // Timeout, so both views become clickable before the Idle update is collected.
                val activity = target as QrCodeActivity
                activity.binding.captureButton.isClickable = state.status != QrCodeStatus.Sending
                activity.binding.previewImage.isClickable = state.status != QrCodeStatus.Sending
            }
            else -> {
                // Any other kind records the value in the caller's ObjectRef and throws an
                // AbortFlowException owned by this collector, which ends collection after the
                // first value. Code that catches it can compare the owner to tell this abort from
                // others.
                val receiver = target as Ref.ObjectRef<Any?>
                receiver.element = arg
                throw AbortFlowException(this)
            }
        }
    }
}
