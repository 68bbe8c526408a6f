package com.google.android.gms.internal.measurement

/**
 * A merged holder whose kind picks its role. As a node of MultiTypeHolder's kind-1 list, l is the
 * value and m the next node.
 */
class Z1_2(@JvmField val kind: Int, ignore: Boolean) {
    @JvmField
    var l: Any? = null

    @JvmField
    var m: Any? = null

    /** Kind 23, the editor's text-dialog listener: l is the editor binding, m the EditorFragment. */
    constructor(kind: Int, l: Any?, m: Any?) : this(kind, false) {
        this.l = l
        this.m = m
    }
}
