package pt.keymaster.fo.core.data.model

import com.google.gson.annotations.SerializedName as b

/**
 * itemId is nullable, unlike workId and data.
 */
data class AutoData(
    @b("work_id") val workId: String,
    @b("item_id") val itemId: String?,
    @b("data") val data: String
)
