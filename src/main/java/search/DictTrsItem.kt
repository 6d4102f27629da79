/*
 * One parsed entry pairing an optional pos with its tran text; getPosition returns pos.
 */
package search

import com.google.gson.annotations.SerializedName

data class DictTrsItem(
    @field:SerializedName("pos") val pos: String?,
    @field:SerializedName("tran") val tran: String?
) {
    fun getPosition(): String? {
        return pos
    }
}
