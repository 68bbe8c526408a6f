/*
 * RecyclerView holder for one palette item.
 */
package app.ui.color

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** One swatch of the colour palette; swatch is the view that shows the colour. */
class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Must be assigned before any read, or lateinit throws.
     */
    lateinit var swatch: View
}
