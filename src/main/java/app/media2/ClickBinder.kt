/*
 * Sets click handlers through SafeClickListener, both as a static call for Java and as a View
 * extension that delegates to it.
 */
package app.media2

import android.view.View
import app.ui.util.SafeClickListener

/** Binds a click handler to a view through [SafeClickListener], so quick repeated taps count once. */
object ClickBinder {
    @JvmStatic
    fun bind(view: View, onClick: (View) -> Any?) = view.setOnClickListener(SafeClickListener { onClick(it) })
}

fun View.bind(onClick: (View) -> Any?) = ClickBinder.bind(this, onClick)
