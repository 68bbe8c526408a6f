/*
 * Resolves a descriptor to its Kotlin class by recursing through WrappedDescriptor.original until
 * a ClassDescriptor is reached, and returns null for any other descriptor; registry is a shared,
 * mutable static slot that starts null.
 */
package app.media

import com.google.android.datatransport.runtime.dagger.internal.InstanceFactory
import descriptors.ClassDescriptor
import descriptors.Descriptor
import wrappers.WrappedDescriptor
import kotlin.reflect.KClass

abstract class ClassResolver {

    companion object {
        @JvmField
        var registry: InstanceFactory<*>? = null

        // Unwraps wrapping descriptors until a class-backed one is found.
        @JvmStatic
        fun resolveKClass(descriptor: Descriptor): KClass<*>? {
            return when (descriptor) {
                is ClassDescriptor -> descriptor.kClass
                is WrappedDescriptor -> resolveKClass(descriptor.original)
                else -> null
            }
        }
    }

}
