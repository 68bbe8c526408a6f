package pt.keymaster.fo.core.data.model

import L1.b

/**
 * itemId is nullable, unlike workId and data.
 */
data class AutoData(
    @b("work_id") val workId: String,
    @b("item_id") val itemId: String?,
    @b("data") val data: String
)
