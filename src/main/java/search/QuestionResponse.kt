/*
 * Extends BaseResponse with a list of question regions and a restricted flag. A missing restricted
 * field counts as not restricted.
 */
package search

import com.google.gson.annotations.SerializedName

class QuestionResponse : BaseResponse() {
    @SerializedName("questions")
    private var questions: List<QuestionRegionResult>? = null

    @SerializedName("restricted")
    private val restricted: Boolean? = null

    /** The server holds the answers back until the user subscribes. */
    val isRestricted get() = restricted == true

    @SerializedName("qimgurl")
    private val qimgurl: String? = ""
    fun getQuestions(): List<QuestionRegionResult>? {
        return questions
    }
}
