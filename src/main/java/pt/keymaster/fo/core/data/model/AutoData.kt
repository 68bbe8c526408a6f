/*
 * Gson-mapped record of a work id, an optional item id and a data string.
 */
package pt.keymaster.fo.core.data.model

import com.google.gson.annotations.SerializedName

data class AutoData(
    @SerializedName("work_id") val workId: String,
    @SerializedName("item_id") val itemId: String?,
    @SerializedName("data") val data: String
)
