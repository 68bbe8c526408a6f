/*
 * Suspending entry point that binds the given capture fragment's camera.
 */
package app.capture.actions

import pt.keymaster.fo.media.capture.CaptureFragment

suspend fun captureSuspendAction(captureFragment: CaptureFragment) {
    captureFragment.bindCamera()
}
