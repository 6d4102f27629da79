/*
 * Holds a comma-separated bound string; parseBounds turns each piece into an integer.
 */
package search

import com.google.gson.annotations.SerializedName

data class QuestionRegionResult(
    @field:SerializedName("bound") private val bound: String
) : ResultBase() {
    fun parseBounds(): ArrayList<Int> {
        val strings = bound.split(REGEX_COMMA_SEPARATOR)
        return ArrayList(strings.map {
            // Pieces that fail to parse, including ones with spaces, become 0, so "10,20,x" gives
            // [10, 20, 0].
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
