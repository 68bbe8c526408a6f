// Stand-in: play-services-measurement's event message under its shrunk name; only its copy is called.
package com.google.android.gms.internal.measurement

class c_2 : Cloneable {
    public override fun clone(): Any = super.clone()
}
