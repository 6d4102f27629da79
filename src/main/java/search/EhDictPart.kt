package search

data class EhDictPart(
    @field:k8.b("trs") val trs: List<DictTrsItem>?,
    @field:k8.b("ukspeech") val ukspeech: String?,
) {
    /**
     * Prints itself as DictEh rather than the class name.
     */
    override fun toString(): String = "DictEh(trs=$trs, ukspeech=$ukspeech)"
}
