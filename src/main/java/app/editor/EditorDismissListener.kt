/*
 * Finishes the editor's host activity when its dialog is dismissed.
 */
package app.editor

import android.content.DialogInterface
import pt.keymaster.fo.media.editor.EditorFragment

/**
 * Closing the editor's "work started" dialog ends the media flow, as its OK button does, unless the
 * fragment has already left its activity.
 */
class EditorDismissListener(private val fragment: EditorFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // activity is null once the fragment is detached, and then nothing happens.
        fragment.activity?.finish()
    }
}
