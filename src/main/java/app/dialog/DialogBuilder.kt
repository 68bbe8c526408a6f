/*
 * Extends the Material dialog builder with two chainable view setters.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The app's dialog builder. The loading style shows a bare progress spinner, for the dialog that
 * stays up while work is being sent.
 */
class DialogBuilder(context: Context) : MaterialAlertDialogBuilder(context) {

    fun setLoadingStyle(): DialogBuilder = apply {
        // 24 dp in pixels, rounded down: a density of 2.75 gives 66.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        setView(ProgressBar(context).apply { setPadding(padding, padding, padding, padding) })
    }

    /**
     * Returns DialogBuilder so that calls chain with setLoadingStyle.
     */
    fun setCustomView(view: View): DialogBuilder = apply { setView(view) }
}
