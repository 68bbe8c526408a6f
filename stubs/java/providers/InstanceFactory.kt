// Stand-in: javax.inject's Provider under its shrunk name, as Dagger factories implement it.
package providers

interface InstanceFactory {
    fun createLoader(): Any?
}
