/*
 * Wraps the loading overlay's root for ViewBinding and carries a kind number.
 */
package layouts

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** The loading overlay of activity_main (id loading). kind names the layout the binding came from. */
class LoadingBinding(private val rootView: ConstraintLayout, val kind: Int) : ViewBinding {
    /**
     * Returns the root given at construction.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
