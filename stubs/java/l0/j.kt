// Stand-in: a shrunk holder whose d is the task that a success callback is added to.
package l0

class j(@JvmField val d: Any?)
