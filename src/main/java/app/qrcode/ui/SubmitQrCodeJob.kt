/*
 * Runs one QR submission: marks the state Sending, uploads the content with its work and item ids,
 * reports the outcome, then sets Completed or Error.
 */
package app.qrcode.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

import media.download.ContentParams

class SubmitQrCodeJob(val viewModel: QrCodeViewModel, val content: String, val workId: String, val itemId: String) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.uiStateFlow.update { it.copy(status = QrCodeStatus.Sending) }

        val result: Result<Any?> = viewModel.uploadQrCodeUseCase.sendRequest(
            ContentParams(
                content = content,
                workId = workId,
                itemId = itemId
            )
        )
        // The report is sent for both outcomes, before the final status, e.g. is_success = "false"
        // when the upload Result is a failure.
        val props: Map<String, String> = mapOf(
            "is_success" to result.isSuccess.toString()
        )
        viewModel.supportRepository.sendReport("upload_qrcode", props)

        if (result.isSuccess) {
            viewModel.uiStateFlow.update { it.copy(status = QrCodeStatus.Completed) }
        } else {
            viewModel.uiStateFlow.update { it.copy(status = QrCodeStatus.Error) }
        }
    }
}
