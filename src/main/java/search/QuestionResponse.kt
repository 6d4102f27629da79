package search

import com.google.gson.annotations.SerializedName

/**
 * Success comes from BaseResponse, and questions stay null when absent.
 */
class QuestionResponse : BaseResponse() {
    @SerializedName("questions")
    private var questions: List<QuestionRegionResult>? = null

    @SerializedName("qimgurl")
    private val qimgurl: String? = ""
    fun getQuestions(): List<QuestionRegionResult>? {
        return questions
    }
}
