// Stand-in: Material's BottomSheetDialog and its edge-to-edge callback under shrunk names: the dialog's
// window, sheet (d), sheet behavior's callbacks (a.W) and current callback (h); the callback is made
// for the sheet and the insets and then given the window (e).
package app.qrcode.usecase

import android.view.View
import android.view.Window
import androidx.core.view.WindowInsetsCompat

class l_2(@JvmField val window: Window?, @JvmField val d: View?) {
    @JvmField
    var h: k_2? = null

    @JvmField
    val a = Behavior()

    class Behavior {
        @JvmField
        val W = ArrayList<k_2?>()
    }
}

class k_2(@JvmField val sheet: View?, @JvmField val insets: WindowInsetsCompat) {
    @JvmField
    var window: Window? = null

    /**
     * Only stores it; Material's setWindow also reads the window's light-status-bar setting.
     */
    fun e(window: Window?) {
        this.window = window
    }
}
