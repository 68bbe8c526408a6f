package app.main

import R0.F0_2
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import com.google.android.play.core.install.InstallException
import java.util.Stack
import pt.keymaster.fo.main.MainActivity

class MainActivityClickHandler(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val appUpdateManager = (target as MainActivity).appUpdateManager as B1.f
                val packageName = appUpdateManager.c.packageName
                val installService = appUpdateManager.a
                val serviceConnection = installService.a
                // Without a service connection, error -9 is logged at Log.ERROR priority and
                // reported. Nothing is posted in that case.
                if (serviceConnection == null) {
                    val logger = B1.m_2.e
                    if (Log.isLoggable("PlayCore", 6)) {
                        Log.e("PlayCore", C1.l_2.d(logger.l, "onError(%d)", -9))
                    }
                    F0_2.d(InstallException(-9))
                } else {
                    B1.m_2.e.c("completeUpdate(%s)", packageName)
                    val taskSource = Z0.i()
                    val completeTask = B1.i(installService, taskSource, taskSource, packageName, 1)
                    val postedTask = B1.i(serviceConnection, taskSource, taskSource, completeTask, 2)
                    // The completion request runs on the connection's handler, not on the click
                    // thread.
                    serviceConnection.a().post(postedTask)
                }
            }
            1 -> {
                Navigation.a(target as NavDirections, view)
            }
            2 -> {
                (target as com.google.android.material.datepicker.r_2).f()
                throw NullPointerException()
            }
            3 -> {
                val builder = target as G.e
                val builderEvent = builder.a as k2.a_2?
                builderEvent?.let { event ->
                    val processed = builder.b as View
                    val cache = event.b
                    val raw = cache.m as MutableList<View>
                    // Only views still in the list are removed and pushed to the stack, so a
                    // repeated click does nothing.
                    if (processed in raw) {
                        event.a.removeView(processed)
                        raw.remove(processed)
                        (cache.n as Stack<View>).push(processed)
                    }
                }
            }
            4 -> {
                val instance = target as z1.d
                val editText = instance.i
                // When there is no edit text, neither the clear nor q() runs.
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
                    // Swapping the transformation method resets the cursor, so the selection end
                    // is saved first. A value of -1 means there is no selection and nothing is
                    // restored.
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
