// Stand-in: kotlinx-serialization's descriptor types under their shrunk names: a descriptor, and the
// contextual one that names the class it was captured for.
package descriptors

import kotlin.reflect.KClass

interface Descriptor

class ClassDescriptor(@JvmField val original: Descriptor, @JvmField val kClass: KClass<*>) : Descriptor
