// Stand-in: a shrunk success callback: its owner and the kind of step it stands for.
package callback

class OnSuccessWrapper(@JvmField val owner: Any, @JvmField val kind: Int)
