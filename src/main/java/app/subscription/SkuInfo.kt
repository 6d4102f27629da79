/*
 * Gives the page variant and the SKU ids to offer, as read from JSON. DEFAULT supplies page "A"
 * with two SKUs.
 */
package app.subscription

import com.google.gson.annotations.SerializedName

data class SkuInfo(
    @SerializedName("page")
    val page: String = "",
    @SerializedName("skus")
    val skus: List<String> = emptyList(),
) {
    companion object {
        val DEFAULT = SkuInfo(
            "A",
            listOf(
                "0_week_id_1_202203_answered",
                "7_month_id_3_202203_answered"
            )
        )
    }
}
