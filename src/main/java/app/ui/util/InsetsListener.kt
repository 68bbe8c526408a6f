/*
 * Applies the display cutout's safe insets as padding to the given view.
 */
package app.ui.util

import android.view.View
import android.view.WindowInsets
import androidx.annotation.RequiresApi

/** Pads view by the display cutout's safe insets whenever the window insets change. */
@RequiresApi(28)
class InsetsListener(private val view: View) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        // Without a cutout the padding stays as it was; the padding goes to view, not to v.
        insets.displayCutout?.let {
            view.setPadding(it.safeInsetLeft, it.safeInsetTop, it.safeInsetRight, it.safeInsetBottom)
        }
        return insets
    }
}
