/*
 * Finishes the hosting activity when the dialog is dismissed, unless the shared dismissed flag is
 * already set or the fragment has no activity.
 */
package app.media.preview

import android.content.DialogInterface
import kotlin.jvm.internal.Ref
import pt.keymaster.fo.media.preview.PreviewFragment

class DismissListener(
    private val dismissed: Ref.BooleanRef,
    private val fragment: PreviewFragment
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        if (!dismissed.element && fragment.activity != null) fragment.requireActivity().finish()
    }
}
