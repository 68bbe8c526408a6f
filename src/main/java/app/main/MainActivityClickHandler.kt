/*
 * Dispatches view clicks by kind onto a captured target. The actions are completing a downloaded
 * app update, removing a Graphic from its manager, and clearing an edit field or toggling its
 * password masking. Each branch casts target to the type it needs, so a target of the wrong type
 * throws ClassCastException. The file-wide suppression of INVISIBLE_MEMBER and INVISIBLE_REFERENCE
 * lets this code use declarations Kotlin would otherwise hide from it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.main

import android.text.method.PasswordTransformationMethod
import android.view.View
import ja.burhanrashid52.photoeditor.Graphic
import pt.keymaster.fo.main.MainActivity

class MainActivityClickHandler(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Kind 1 has no branch of its own and falls to else.
        when (kind) {
            0 -> {
                // Installs the downloaded update. Without a connection to the install service, Play
                // Core logs error -9 and fails the returned task.
                (target as MainActivity).getAppUpdateManager().completeUpdate()
            }
            2 -> {
                (target as com.google.android.material.datepicker.r_2).f()
                throw NullPointerException()
            }
            3 -> {
                val builder = target as Graphic
                // A Graphic whose graphicManager is null is left as it is.
                builder.graphicManager?.removeView(builder)
            }
            4 -> {
                val instance = target as z1.d
                val editText = instance.i
                if (editText != null) {
                    editText.text?.clear()
                    instance.q()
                }
            }
            5 -> {
                (target as z1.j).u()
            }
            else -> {
                val delegate = target as z1.w_2
                val editText = delegate.f
                if (editText != null) {
                    // The selection end is saved before the masking swap and restored after it. A
                    // value of -1, meaning no selection, is not restored.
                    val cursorPosition = editText.selectionEnd
                    if (editText.transformationMethod is PasswordTransformationMethod) {
                        editText.transformationMethod = null
                    } else {
                        editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }

                    if (cursorPosition >= 0) {
                        editText.setSelection(cursorPosition)
                    }
                    delegate.q()
                }
            }
        }
    }
}
