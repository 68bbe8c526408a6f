package app.texteditor

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.R
import app.capture.CaptureBinding
import app.editor.TextEditorDialog
import app.graphic.GraphicHolder
import app.main.MainActivityClickHandler
import app.media.MultiTypeHolder
import app.photoeditor.EditorViewTag
import app.photoeditor.GraphicManager
import app.photoeditor.MultiTouchListener
import app.photoeditor.TextProperty
import java.util.LinkedHashMap
import java.util.Stack
import pt.keymaster.fo.media.editor.EditorFragment

/**
 * kind picks how target is cast: 0 is a no-argument function, 1 takes the clicked view, anything
 * else is a TextEditorDialog. A mismatched target throws ClassCastException.
 */
class ViewClickHandler(
        private val target: Any,
        private val kind: Int
        ) : (android.view.View) -> Unit { // click dispatcher
    override fun invoke(view: android.view.View) {
        when (kind) {
            0 -> (target as Function0<Unit>).invoke()

            1 -> (target as Function1<View, Unit>).invoke(view)

            else -> {
                val dialog = target as TextEditorDialog
                val inputMethodManager = dialog.inputMethodManager
                // Uses the clicked view's window token, so it runs before dismiss removes that
                // window.
                inputMethodManager!!.hideSoftInputFromWindow(view.windowToken, 0)
                dialog.dismiss()
                val edit = dialog.editText
                val text = edit!!.text.toString()
                // Empty text, or a null holder, only closes the dialog and adds nothing.
                if (!TextUtils.isEmpty(text)) {
                    val editorHolder = dialog.editorHolder
                    if (editorHolder != null) {
                        val selectedColor = dialog.selectedColor
                        // LinkedHashMap applies properties in the order they were put; only COLOR
                        // is put here, so the other branches never run.
                        val map = LinkedHashMap<TextProperty, Any>()
                        map[TextProperty.COLOR] = selectedColor
                        if (text != null) {
                    val e = editorHolder.m
                    val j = e as EditorFragment
                    val p = j.photoEditor
                            val drawingView = p.drawingView
                            drawingView?.setBrushDrawingMode(false)
                            drawingView?.setEraser(true)
                    val pev = p.photoEditorView
                    val g = p.imageView
                    val transparent = p.isTransparent
                    val viewState = p.viewState
                    val multiTouchListener = MultiTouchListener(pev, g, transparent, viewState)
                    val graphicManager = p.graphicManager
                    val context2 = pev.context
                    val objArr = EditorViewTag.TEXT
                    val graphicHolder = GraphicHolder()
                    graphicHolder.graphicManager = graphicManager
                    // Inflated without a parent; its layout comes from the params given at
                    // addView.
                    val inflate = LayoutInflater.from(context2).inflate(R.layout.view_photo_editor_text, null as android.view.ViewGroup?)
                    graphicHolder.rootView = inflate
                    val textView = inflate.findViewById<TextView>(R.id.tvPhotoEditorText)
                    graphicHolder.textView = textView
                    if (textView != null) {
                        textView.gravity = Gravity.CENTER
                        // A null typeface falls back to the default one.
                        textView.typeface = null
                    }
                    inflate.tag = objArr
                            val e3 = inflate.findViewById<ImageView>(R.id.imgPhotoEditorClose)
                            if (e3 != null) {
                        val imageFilterView = e3
                        imageFilterView.setOnClickListener(MainActivityClickHandler(graphicHolder, 3))
                    }
                    graphicHolder.owner = graphicManager
                    multiTouchListener.onTouchAction = MultiTypeHolder(GraphicManager(pev, viewState, 0), graphicHolder, viewState, 17)
                    inflate.setOnTouchListener(multiTouchListener)
                    val textView3 = graphicHolder.textView as TextView?
                    if (textView3 != null) {
                                textView3.setText(text)
                        for (entry in map.entries) {
                                    val key = entry.key
                                    val value = entry.value
                                    when (key) {
                                        TextProperty.COLOR -> textView3.setTextColor(value as Int)
                                TextProperty.BACKGROUND -> if (value is Drawable) {
                                    textView3.background = value
                                }
                                else if (value is Int) {
                                    textView3.setBackgroundColor(value)
                                }
                                // The textSize setter takes sp units. A value of the wrong type
                                // for any key throws at its cast.
                                TextProperty.SIZE -> textView3.textSize = value as Float
                                TextProperty.FONT_FAMILY -> textView3.typeface = value as Typeface
                                TextProperty.GRAVITY -> textView3.gravity = value as Int
                                TextProperty.TEXT_APPEARANCE -> if (value is Int) {
                                    textView3.setTextAppearance(value)
                                }
                                // Keeps the current typeface and applies only the style.
                                TextProperty.TEXT_STYLE -> textView3.setTypeface(textView3.typeface, value as Int)
                                // Replaces every paint flag rather than adding to them.
                                TextProperty.TEXT_FLAG -> textView3.paint.flags = value as Int
                                else -> {}
                            }
                        }
                    }
                    p.stateHolder.reset()
                    // add the text view centred in the editor and record it in the history
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                    val rootView = graphicHolder.rootView as View
                    graphicManager.parentView.addView(rootView, params)
                    val history = graphicManager.viewState
                    (history.addedViews as ArrayList<View>).add(rootView)
                    val redoStack = history.redoViews as Stack<*>
                    if (redoStack.size > 0) {
                        redoStack.clear()
                    }
                    // Later edits act on this view.
                    viewState.currentView = rootView
                }
                    // Runs whenever the text is non-empty and the holder is present.
                    val element = editorHolder.l
                    val bin = element as CaptureBinding
                    val statusText = bin.statusText as TextView
                            statusText.setText(R.string.single_photo_save)
                }
                }
            }
        }
    }
}
