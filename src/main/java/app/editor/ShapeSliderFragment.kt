/*
 * Bottom sheet that adjusts the host editor's shape brush. Two seek bars set size and opacity, and
 * a horizontal color list sets the color. editorFragment must be assigned before the user
 * interacts; while it is null, every control does nothing. Each change mutates the host's
 * shapeBuilder, and the sliders then hand it back through photoEditor.setShape.
 */
package app.editor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.color.ColorPickerAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pt.keymaster.fo.R
import pt.keymaster.fo.media.editor.EditorFragment

class ShapeSliderFragment : BottomSheetDialogFragment(), SeekBar.OnSeekBarChangeListener {

    var editorFragment: EditorFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_shape_slider_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val colorPickerRecyclerView: RecyclerView = view.findViewById(R.id.rvColorPicker)
        val seekBarSize: SeekBar = view.findViewById(R.id.seekBarSize)
        val seekBarOpacity: SeekBar = view.findViewById(R.id.seekBarOpacity)

        // A single listener serves both bars, and onProgressChanged tells them apart by view id.
        seekBarSize.setOnSeekBarChangeListener(this)
        seekBarOpacity.setOnSeekBarChangeListener(this)

        colorPickerRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        colorPickerRecyclerView.setHasFixedSize(true)
        val colorPickerAdapter = ColorPickerAdapter(requireActivity())
        colorPickerAdapter.setOnColorPickerClickListener {
            // Color picks go through the host's updateShape with a lambda on the builder, rather
            // than calling setShape here.
            editorFragment?.updateShape(listener = { shapeBuilder ->
                shapeBuilder.withShapeColor(it)
            })
        }
        colorPickerRecyclerView.adapter = colorPickerAdapter
    }

    /**
     * fromUser is ignored, so progress set from code is applied as well.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar.id) {
            R.id.seekBarSize -> {
                editorFragment?.let { fragment ->
                    val photoEditor = fragment.photoEditor
                    val shapeBuilder = fragment.shapeBuilder
                    // Progress becomes the size unchanged; for example, progress 25 gives size
                    // 25f.
                    shapeBuilder.withShapeSize(progress.toFloat())
                    photoEditor.setShape(shapeBuilder)
                }
            }
            R.id.seekBarOpacity -> {
                editorFragment?.let { fragment ->
                    val photoEditor = fragment.photoEditor
                    val shapeBuilder = fragment.shapeBuilder
                    // Opacity receives the raw progress integer, so its range is the seek bar's
                    // range.
                    shapeBuilder.withShapeOpacity(progress)
                    photoEditor.setShape(shapeBuilder)
                }
            }
        }
    }

    /**
     * Touch start and stop need no action because every progress step is already applied.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
