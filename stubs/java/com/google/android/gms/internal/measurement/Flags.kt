// Stand-in: play-services-measurement's phenotype flags under their shrunk names (not served). Each
// holder's l loads its flag set; each flag's a() gives its value, which without a flag server is the
// flag's default.
package com.google.android.gms.internal.measurement

class FlagSet {
    fun get(): FlagSet = this
}

class Flag(private val value: Any) {
    fun a(): Any = value
}

object t4 { @JvmField val l = FlagSet() }
object z4 { @JvmField val l = FlagSet() }
object J3 { @JvmField val l = FlagSet() }
object x3 { @JvmField val l = FlagSet() }
object s3 { @JvmField val l = FlagSet() }
object m3 { @JvmField val l = FlagSet() }
object n4 { @JvmField val l = FlagSet() }
object o4 { @JvmField val l = FlagSet() }
object G4 { @JvmField val l = FlagSet() }
object E3 { @JvmField val l = FlagSet() }

object v4 {
    @JvmField val d = Flag(false)
    @JvmField val k = Flag(false)
}

object B4 { @JvmField val b = Flag(false) }
object L3 { @JvmField val a = Flag(false) }
object z3 { @JvmField val a = Flag(false) }

object u3 {
    @JvmField val a = Flag(false)
    @JvmField val d = Flag(false)
}

object o3 {
    @JvmField val W = Flag(0L)
    @JvmField val d0 = Flag(0L)
    @JvmField val P = Flag(0L)
    @JvmField val O = Flag(0L)
    @JvmField val a0 = Flag(0L)
    @JvmField val o = Flag(0L)
    @JvmField val M = Flag(0L)
    @JvmField val I = Flag("")
    @JvmField val e0 = Flag("")
    @JvmField val f = Flag("")
}

object p4 { @JvmField val a = Flag(false) }
object q4 { @JvmField val a = Flag(false) }
object I4 { @JvmField val a = Flag(false) }
object G3 { @JvmField val a = Flag(false) }
