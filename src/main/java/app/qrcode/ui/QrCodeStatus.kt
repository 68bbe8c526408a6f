/*
 * Lists the five states a QR send moves through, from Idle to Timeout.
 */
package app.qrcode.ui

/** The QR screen's send status, shown by EditorStateCollector kind 3. */
enum class QrCodeStatus {
    Idle,
    Sending,
    Completed,
    Error,
    Timeout
}
