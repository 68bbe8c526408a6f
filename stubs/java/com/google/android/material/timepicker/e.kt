// Stand-in: a shrunk Material time-picker runnable target; a() is the step it runs.
package com.google.android.material.timepicker

fun interface e {
    fun a()
}
