package search

data class QuestionRegionResult(
    @field:k8.b("bound") private val bound: String
) : ResultBase() {
    /**
     * Non-numeric pieces become 0, so "10,x,30" gives [10, 0, 30].
     */
    fun parseBounds(): ArrayList<Int> {
        val strings = bound.split(REGEX_COMMA_SEPARATOR)
        return ArrayList(strings.map {
            try {
                it.toInt()
            } catch (e: NumberFormatException) {
                0
            }
        })
    }

    companion object {
        private val REGEX_COMMA_SEPARATOR = ",".toRegex()
    }
}
