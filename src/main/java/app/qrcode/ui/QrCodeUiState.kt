/*
 * Immutable snapshot of the QR submission status; changes replace it through copy.
 */
package app.qrcode.ui

data class QrCodeUiState(
    val status: QrCodeStatus
)
