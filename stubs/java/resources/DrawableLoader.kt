// Stand-in: Glide's DrawableDecoderCompat.getDrawable under its shrunk name, handing on to Glide.
package resources

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.resource.drawable.DrawableDecoderCompat

object DrawableLoader {
    fun load(ourContext: Context?, targetContext: Context?, id: Int, theme: Resources.Theme?): Drawable =
        if (theme != null) DrawableDecoderCompat.getDrawable(targetContext!!, id, theme)
        else DrawableDecoderCompat.getDrawable(ourContext!!, targetContext!!, id)
}
