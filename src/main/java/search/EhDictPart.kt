/*
 * Holds the trs list and the ukspeech value that DictTranslation renders and builds audioUrl from.
 */
package search

import com.google.gson.annotations.SerializedName

data class EhDictPart(
    @field:SerializedName("trs") val trs: List<DictTrsItem>?,
    @field:SerializedName("ukspeech") val ukspeech: String?,
) {
    override fun toString(): String = "DictEh(trs=$trs, ukspeech=$ukspeech)"
}
