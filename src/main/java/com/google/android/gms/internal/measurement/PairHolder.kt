/*
 * Holds a kind tag and two untyped public fields, with no logic of its own.
 */
package com.google.android.gms.internal.measurement

/**
 * A merged holder whose kind picks its role. As a node of MultiTypeHolder's kind-1 list, first is
 * the value and second the next node.
 */
class PairHolder(@JvmField val kind: Int, ignore: Boolean) {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    /** Kind 23, the editor's text-dialog listener: first is the editor binding, second the EditorFragment. */
    constructor(kind: Int, first: Any?, second: Any?) : this(kind, false) {
        this.first = first
        this.second = second
    }
}
