// Stand-in: a shrunk task that takes a success callback (o).
package m0

import callback.OnSuccessWrapper

interface h {
    fun o(callback: OnSuccessWrapper)
}
