package search

data class DictTrsItem(
    @field:k8.b("pos") val pos: String?,
    @field:k8.b("tran") val tran: String?
) {
    /**
     * Returns pos unchanged; used when measuring label widths.
     */
    fun getPosition(): String? {
        return pos
    }
}
