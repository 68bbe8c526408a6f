/*
 * Shows a fixed palette of thirteen resolved color ints in a RecyclerView and reports taps on a
 * swatch to an optional listener. The palette is built once in init from color resources. Each row
 * gets a kind-0 ClickHandler when its holder is created, and binding only paints the swatch
 * background. Because the handler reads listener at tap time, a listener set after rows exist
 * still takes effect.
 */
package app.ui.color

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import pt.keymaster.fo.R
import app.media2.ClickBinder

class ColorPickerAdapter(context: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var inflater: LayoutInflater
    val colors: List<Int>
    /**
     * Stays null until setOnColorPickerClickListener is called; taps before then are ignored by
     * the click handler.
     */
    var listener: ItemClickListener? = null

    fun setOnColorPickerClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    init {
        inflater = LayoutInflater.from(context)
        // The order added here is both the display order and the index the click handler uses;
        // ContextCompat.getColor resolves each resource to an ARGB int for this context.
        val list = mutableListOf<Int>()
        list.add(ContextCompat.getColor(context, R.color.red))
        list.add(ContextCompat.getColor(context, R.color.pink))
        list.add(ContextCompat.getColor(context, R.color.purple));
        list.add(ContextCompat.getColor(context, R.color.deep_purple))
        list.add(ContextCompat.getColor(context, R.color.indigo))
        list.add(ContextCompat.getColor(context, R.color.blue))
        list.add(ContextCompat.getColor(context, R.color.light_blue))
        list.add(ContextCompat.getColor(context, R.color.cyan))
        list.add(ContextCompat.getColor(context, R.color.teal))
        list.add(ContextCompat.getColor(context, R.color.green))
        list.add(ContextCompat.getColor(context, R.color.light_green))
        list.add(ContextCompat.getColor(context, R.color.lime))
        list.add(ContextCompat.getColor(context, R.color.yellow))
        colors = list;
        inflater = LayoutInflater.from(context)
    }
    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater.inflate(R.layout.row_item_color, parent, false)
        val holder = ColorViewHolder(itemView);
        // onBindViewHolder reads swatch on every bind, so it has to be assigned here before the
        // holder is returned.
        holder.swatch = itemView.findViewById(R.id.background_view);
        // Bound once per holder rather than on each bind, since the handler looks up the position
        // itself on every click.
        ClickBinder.bind(itemView, ClickHandler(0, this, holder));
        return holder;
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only ColorViewHolder instances and
        // there is a single view type.
        val colorViewHolder = holder as ColorViewHolder
        val color = colors[position]
        colorViewHolder.swatch.setBackgroundColor(color)
    }
}
