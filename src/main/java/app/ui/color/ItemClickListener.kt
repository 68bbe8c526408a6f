/*
 * A single-method interface, so a lambda can stand in for it.
 */
package app.ui.color

/** Receives the colour of the palette swatch that was clicked. */
fun interface ItemClickListener {
    fun onColorClick(colorCode: Int)
}
