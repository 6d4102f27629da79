package search

/**
 * Success comes from BaseResponse, and questions stay null when absent.
 */
class QuestionResponse : BaseResponse() {
    @k8.b("questions")
    private var questions: List<QuestionRegionResult>? = null

    @k8.b("qimgurl")
    private val qimgurl: String? = ""
    fun getQuestions(): List<QuestionRegionResult>? {
        return questions
    }
}
