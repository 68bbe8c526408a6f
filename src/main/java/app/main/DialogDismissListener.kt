/*
 * Dismisses a dialog on any button press or cancel.
 */
package app.main

import android.content.DialogInterface

/** Closes the dialog; kind tells the dialogs apart (0 error, 1 permissions, 2 back). */
class DialogDismissListener(val kind: Int) : DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * which is ignored; every button just dismisses.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()

    override fun onCancel(dialog: DialogInterface) = dialog.dismiss()
}
