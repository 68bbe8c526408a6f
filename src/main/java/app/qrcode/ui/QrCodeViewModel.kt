/*
 * Holds the QR screen's state flow, which starts at Idle, plus the upload use case and reporter
 * that SubmitQrCodeJob calls.
 */
package app.qrcode.ui

import androidx.lifecycle.ViewModel

import app.diagnostics.DeviceReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.qrcode.usecase.QrCodeUploadUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class QrCodeViewModel @Inject constructor(
    val uploadQrCodeUseCase: QrCodeUploadUseCase,
    val supportRepository: DeviceReporter
) : ViewModel() {

    /**
     * Kept public so SubmitQrCodeJob can update it; observers should use uiState, its read-only
     * view.
     */
    val uiStateFlow: MutableStateFlow<QrCodeUiState> = MutableStateFlow(
        QrCodeUiState(status = QrCodeStatus.Idle)
    )

    val uiState: StateFlow<QrCodeUiState> = uiStateFlow.asStateFlow()
}
