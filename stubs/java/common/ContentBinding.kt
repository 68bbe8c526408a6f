// Stand-in: Dagger's InstanceFactory under its shrunk name, a binding that hands out the one value it holds.
package common

class ContentBinding(@JvmField val value: Any?)
