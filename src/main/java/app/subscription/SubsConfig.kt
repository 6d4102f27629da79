package app.subscription

data class SubsConfig(
    @k8.b("switch")
    val switch: Boolean = false,
    @k8.b("interval")
    val interval: Int = 0,
    @k8.b("data")
    val data: SkuInfo? = null,
) {
    /**
     * Missing data falls back to page A and no SKUs, not to SkuInfo.DEFAULT.
     */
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
