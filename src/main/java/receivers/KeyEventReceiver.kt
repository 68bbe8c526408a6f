/*
 * Turns a broadcast key code into a tap on the camera's capture button.
 */
package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import pt.keymaster.fo.media.camera.CameraFragment

/** Volume-down, relayed by MediaActivity as the local broadcast key_event_action, takes a photo. */
class KeyEventReceiver(private val fragment: CameraFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra reads as KEYCODE_UNKNOWN and never matches.
        if (intent.getIntExtra("key_event_extra", KeyEvent.KEYCODE_UNKNOWN) == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // If the fragment's binding or its button is null, nothing happens.
            fragment.binding?.captureButton?.performClick()
        }
    }
}
