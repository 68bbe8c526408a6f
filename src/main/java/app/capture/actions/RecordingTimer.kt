/*
 * Counts down a recording's time limit once per second, shows the remaining time on the capture
 * fragment and stops its recording when the time runs out.
 */
package app.capture.actions

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit
import pt.keymaster.fo.media.capture.CaptureFragment

class RecordingTimer(
    millisInFuture: Long,
    private val captureFragment: CaptureFragment
) : CountDownTimer(millisInFuture, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        captureFragment.startTimeMillis = millisUntilFinished
        captureFragment.binding?.timerText?.text =
            String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60,
            )
    }

    override fun onFinish() {
        captureFragment.recording?.stop()
    }
}
