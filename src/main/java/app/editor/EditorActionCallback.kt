package app.editor

import android.view.View
import androidx.activity.OnBackPressedCallback
import app.photoeditor.DrawingView
import app.photoeditor.EditorViewTag
import app.photoeditor.GraphicManager
import pt.keymaster.fo.media.editor.EditorFragment
import pt.keymaster.fo.media.main.MediaActivity
import java.util.ArrayList
import java.util.Stack

/**
 * Dispatches editor actions by kind: 0 back press, 1 cancel, 2 save, 3 redo, 4 undo, and any other
 * value closes the editor. The argument is cast to the type each kind expects, so a mismatched
 * pairing throws ClassCastException.
 */
class EditorActionCallback(
    val fragment: EditorFragment,
    val kind: Int,
) : (Any) -> Unit {

    override fun invoke(arg: Any) {
        when (kind) {
            0 -> {
                arg as OnBackPressedCallback
                val activity = fragment.requireActivity() as MediaActivity
                // While the no-internet screen is shown, back presses are swallowed so the confirm
                // dialog does not open over it.
                if (activity.isNoInternetVisible()) return
                fragment.showConfirmDialog()
            }
            1 -> {
                arg as View
                fragment.showConfirmDialog()
            }
            2 -> {
                arg as View
                fragment.saveEditedImage()
            }
            3 -> {
                arg as View
                // Redo: restores the most recently undone view or brush stroke.
                // The view state keeps its added views in navHostFragment and its redo stack in noInternet.
                val graphicManager = fragment.photoEditor.graphicManager
                val viewState = graphicManager.viewState
                val redoViews = viewState.noInternet as Stack<View>
                if (redoViews.size > 0) {
                    val view = redoViews[redoViews.size - 1]
                    // A DrawingView is not popped from this stack here; it leaves only through its
                    // listener's state, and one stroke at most is restored per call.
                    if (view is DrawingView) {
                        val redoShapes = view.redoShapes
                        if (!redoShapes.empty()) {
                            view.drawShapes.push(redoShapes.pop())
                            view.invalidate()
                        }
                        // The listener's redo stack is popped and the view re-added to its added
                        // list even when no stroke was restored.
                        val listener = view.viewChangeListener
                        if (listener != null) {
                            val listenerState = (listener as GraphicManager).viewState
                            val listenerRedoViews = listenerState.noInternet as Stack<View>
                            if (listenerRedoViews.size > 0) {
                                listenerRedoViews.pop()
                            }
                            (listenerState.navHostFragment as ArrayList<View>).add(view)
                        }
                        if (redoShapes.empty()) {
                            redoViews.size
                        }
                    } else {
                        // Other views move from the redo stack back onto the parent and into the
                        // added list, reversing the undo branch.
                        redoViews.pop()
                        graphicManager.parentView.addView(view)
                        (viewState.navHostFragment as ArrayList<View>).add(view)
                        view.tag is EditorViewTag
                        redoViews.size
                    }
                } else {
                    redoViews.size
                }
            }
            4 -> {
                arg as View
                // Undo: removes the most recently added view or brush stroke.
                val graphicManager = fragment.photoEditor.graphicManager
                val viewState = graphicManager.viewState
                val addedViews = viewState.navHostFragment as ArrayList<View>
                // With nothing added, undo does nothing.
                if (addedViews.size > 0) {
                    val view = addedViews[addedViews.size - 1]
                    // Undo takes back one brush stroke per call while the drawing view itself
                    // stays in place.
                    if (view is DrawingView) {
                        val drawShapes = view.drawShapes
                        if (!drawShapes.empty()) {
                            view.redoShapes.push(drawShapes.pop())
                            view.invalidate()
                        }
                        val listener = view.viewChangeListener
                        if (listener != null) {
                            val listenerManager = listener as GraphicManager
                            val listenerState = listenerManager.viewState
                            val listenerAddedViews = listenerState.navHostFragment as ArrayList<View>
                            if (listenerAddedViews.size > 0) {
                                val removedView = listenerAddedViews.removeAt(listenerAddedViews.size - 1)
                                // The drawing canvas stays attached to the parent and only other
                                // views leave the layout; both kinds go onto the redo stack.
                                if (removedView !is DrawingView) {
                                    listenerManager.parentView.removeView(removedView)
                                }
                                (listenerState.noInternet as Stack<View>).push(removedView)
                            }
                        }
                        if (drawShapes.empty()) {
                            addedViews.size
                        }
                    } else {
                        // Removed from both the list and the layout so redo can restore it to
                        // both.
                        addedViews.removeAt(addedViews.size - 1)
                        graphicManager.parentView.removeView(view)
                        (viewState.noInternet as Stack<View>).push(view)
                        view.tag is EditorViewTag
                        (viewState.navHostFragment as ArrayList<View>).size
                    }
                } else {
                    (viewState.navHostFragment as ArrayList<View>).size
                }
            }
            else -> {
                // Reached with kind 5 from the work-started dialog's OK button; the dialog is
                // dismissed before the activity finishes.
                arg as View
                fragment.dialog?.dismiss()
                fragment.requireActivity().finish()
            }
        }
    }
}
