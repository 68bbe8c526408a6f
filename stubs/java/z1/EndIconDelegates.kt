// Stand-in: Material's text-field end-icon delegates under their shrunk names (z1.d clear-text,
// z1.j dropdown menu, z1.w_2 password toggle): the fields and steps that the click and runnable
// handlers use.
package z1

import android.widget.AutoCompleteTextView
import android.widget.EditText

abstract class d {
    @JvmField
    var i: EditText? = null

    abstract fun t(show: Boolean)

    abstract fun q()
}

abstract class j(@JvmField val h: AutoCompleteTextView) {
    @JvmField
    var m = false

    abstract fun t(checked: Boolean)

    abstract fun u()
}

abstract class w_2 {
    @JvmField
    var f: EditText? = null

    abstract fun q()
}
