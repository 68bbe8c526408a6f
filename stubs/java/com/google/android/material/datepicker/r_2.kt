// Stand-in: a shrunk Material date-picker click target; f() is the step it runs.
package com.google.android.material.datepicker

fun interface r_2 {
    fun f()
}
