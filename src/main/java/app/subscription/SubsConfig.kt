/*
 * One group's subscription config, read from JSON: a switch, an interval, and page and SKU data.
 * When data is missing, page falls back to "A" and skus to an empty list.
 */
package app.subscription

import com.google.gson.annotations.SerializedName

data class SubsConfig(
    @SerializedName("switch")
    val switch: Boolean = false,
    @SerializedName("interval")
    val interval: Int = 0,
    @SerializedName("data")
    val data: SkuInfo? = null,
) {
    val page get() = data?.page ?: "A"
    val skus get() = data?.skus ?: emptyList()

    companion object {
        val DEFAULT = SubsConfig(
            true,
            0,
            SkuInfo.DEFAULT
        )
    }
}
