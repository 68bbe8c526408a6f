/*
 * Routes one callback type to four behaviours chosen by kind, casting first and second to the
 * objects that branch needs. The pairing is fixed when the handler is built, so a mismatched pair
 * only fails with ClassCastException when the callback fires. Branches 0 and 1 expect a View
 * argument; the remaining branches expect a Throwable and undo pending or current work.
 */
package app.ui.color

import android.view.View
import androidx.navigation.fragment.findNavController
import dispatch.Dispatcher
import kotlin.jvm.internal.Ref
import pt.keymaster.fo.media.preview.PreviewFragment
import tasks.TaskController
import tasks.TaskHolder

// Shared callback: 0 = color item click, 1 = preview close click, 2 and others = completion handlers.
class ClickHandler(
    val kind: Int,
    val first: Any,
    val second: Any
) : (Any) -> Unit {
    override fun invoke(arg: Any) {
        when (kind) {
            0 -> {
                arg as View
                val adapter = first as ColorPickerAdapter
                val listener = adapter.listener
                if (listener != null) {
                    // The position is read at click time, not at bind time, so the chosen color
                    // follows the holder's current place in the adapter's colors list.
                    val pos = (second as ColorViewHolder).adapterPosition
                    listener.onColorClick(adapter.colors[pos])
                }
            }
            1 -> {
                arg as View
                val pressed = first as Ref.BooleanRef
                val fragment = second as PreviewFragment
                // The flag is set before dismissing, so any code sharing this Ref can tell that
                // the close control was pressed.
                pressed.element = true
                fragment.dialog?.dismiss()
                // A gallery preview ends the whole activity; otherwise only this destination is
                // popped.
                if (fragment.args.isFromGallery) {
                    fragment.requireActivity().finish()
                } else {
                    fragment.findNavController().popBackStack()
                }
            }
            2 -> {
                arg as Throwable
                val executor = first as Dispatcher
                val runnable = second as Runnable
                // On failure, removes any still-pending post of this runnable from the
                // dispatcher's handler so it does not run after the error.
                executor.handler.removeCallbacks(runnable)
            }
            else -> {
                arg as Throwable
                val controller = first as TaskController
                val holder = second as TaskHolder
                holder.javaClass
                // Any failure routed here resets the controller's current entry to null; the
                // holder is cast but otherwise unused.
                controller.setCurrent(null)
            }
        }
    }
}
