/*
 * Shows a text field above a horizontal colour palette. Palette clicks keep selectedColor and the
 * field's text colour in step, and the done view hands off to ViewClickHandler kind 2. The views
 * and editText exist only from onViewCreated on, so editText is null before then.
 */
package app.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media2.bind
import app.texteditor.ViewClickHandler
import app.ui.color.ColorPickerAdapter
import app.ui.color.ItemClickListener
import com.google.android.gms.internal.measurement.PairHolder
import pt.keymaster.fo.R

/**
 * Dialog where a text label is typed and its colour picked from the palette. It opens with the
 * text and colour given under extra_input_text and extra_color_code; "done" goes through
 * ViewClickHandler, which adds the label for listener.
 */
class TextEditorDialog : DialogFragment() {
    /**
     * Null until the caller sets it.
     */
    var listener: PairHolder? = null
    // ViewClickHandler reads the listener under this name.
    val editorHolder: PairHolder?
        get() = listener
    /**
     * Fetched in onViewCreated from the dialog's context.
     */
    var inputMethodManager: InputMethodManager? = null
    var editText: EditText? = null
    /**
     * Stays 0 until onViewCreated; a palette click replaces it with the chosen colour.
     */
    var selectedColor: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_text_editor, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inputMethodManager = requireContext().getSystemService(InputMethodManager::class.java)
        // requireArguments throws IllegalStateException if the dialog was created without
        // arguments.
        val arguments = requireArguments()
        // getInt gives 0 when extra_color_code is absent, and 0 as an ARGB colour is fully
        // transparent.
        selectedColor = arguments.getInt("extra_color_code")
        val input = view.findViewById<EditText>(R.id.add_text_edit_text)
        // A missing extra_input_text gives null, which leaves the field empty.
        input.setText(arguments.getString("extra_input_text"))
        input.setTextColor(selectedColor)
        editText = input
        val colorPicker = view.findViewById<RecyclerView>(R.id.add_text_color_picker_recycler_view)
        colorPicker.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val colorPickerAdapter = ColorPickerAdapter(requireActivity())
        // Each palette click updates both the stored colour and the field, so the stored colour
        // always matches the text colour shown.
        colorPickerAdapter.listener = ItemClickListener { colorCode ->
            selectedColor = colorCode
            input.setTextColor(colorCode)
        }
        colorPicker.adapter = colorPickerAdapter
        view.findViewById<View>(R.id.add_text_done_tv).bind(ViewClickHandler(this, 2))
    }

    companion object {
        const val TAG = "TextEditorDialog"
    }
}
