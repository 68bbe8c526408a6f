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
}
