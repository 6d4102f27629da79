/*
 * Gson-mapped search response that turns its question and web-URL lists into display items.
 * buildItems numbers each question as an answer and stamps it with the image URL, debug lock and
 * flag state, and a reward text. It then appends one link entry per web URL. An empty outcome
 * yields a single placeholder entry, and a missing question list yields null.
 */
package search

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import app.remoteconfig.RemoteConfigHolder
import com.google.gson.annotations.SerializedName
import jawab.soal.matematika.R
import debug.DebugSettings
import app.util.CommonUtils

class SearchResult : BaseResponse() {

    @SerializedName("showtrans")
    private var showTrans: Boolean? = null

    val isShowTrans: Boolean
        get() = showTrans == true

    @SerializedName("restricted")
    private val restricted: Boolean? = null

    /** The server holds the answers back until the user subscribes. */
    fun isRestricted() = restricted == true

    @SerializedName("questions")
    private val questions: List<Question>? = emptyList()

    @SerializedName("weburls")
    private val webUrls: List<String> = emptyList()


    @SerializedName("qimgurl")
    private val qImgUrl = ""
    @SerializedName("ocr")
    private val ocr = ""
    fun getQuestionList() = questions
    fun getWebUrlList() = webUrls
    fun getQImgUrlText() = qImgUrl
    fun getOcrText() = ocr

    fun buildItems(context: Context): List<ResultItem>? {
        // A null question list returns null, not the placeholder list.
        val questionList = questions ?: return null
        val items = ArrayList<ResultItem>()

        questionList.forEachIndexed { i, r ->
            val currentAnswer = i + 1
            // The response's own question objects are changed in place, so calling buildItems
            // again rewrites the same fields.
            r.note = qImgUrl
            r.title = "${context.resources.getString(R.string.text_answer)} $currentAnswer"
            r.text = currentAnswer.toString()
            r.marked = DebugSettings.lockMask
            // Flagged only when not marked, so the lock mask takes precedence.
            r.flagged = !r.marked && DebugSettings.flagAnswers

            // This text is the same for every question but is recomputed on each pass.
            val uCreditText =
                CommonUtils.formatText(context, RemoteConfigHolder.getString("invite_ucreward_n1"))
            r.tag = uCreditText
            items.add(r)
        }

        val resList = ArrayList<ResultItem>()
        webUrls.forEachIndexed { i, url ->
            val r = WebResult(url)
            r.title = context.resources.getString(R.string.text_web_url)
            // The lone character serves only as the range 0..1 that the link icon span covers.
            val spannableStr = SpannableString("?")
            val imageSpan = ImageSpan(context, R.drawable.ic_link)
            spannableStr.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            r.text = spannableStr
            resList.add(r)
        }

        // Questions come first, then web results.
        var finalList: List<ResultItem> = items + resList
        if (finalList.isEmpty()) {
            // The placeholder copies the first answer's title and text.
            val r = EmptyResult()
            r.title = "${context.resources.getString(R.string.text_answer)} 1"
            r.text = "1"
            finalList = listOf(r)
        }
        return finalList
    }
}
