// Stand-in: kotlinx-serialization's nullable descriptor wrapper under its shrunk name.
package wrappers

import descriptors.Descriptor

class WrappedDescriptor(@JvmField val original: Descriptor) : Descriptor
