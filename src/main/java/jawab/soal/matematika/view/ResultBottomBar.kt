/*
 * Bottom action bar for one search result, with share, bookmark and retake buttons. setData should
 * run first: it stores the item and the analytics labels that every click handler logs, and
 * enables the buttons by result type. Share builds a link from a Question's id and the display
 * language, or uses a WebResult's URL. Bookmark flips the button's selected state and writes it to
 * the Question's isFavorite; retake only logs and runs retakeAction.
 */
package jawab.soal.matematika.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.AnswerAnalytics
import com.evlazo.common.DisplayLocaleUtils.getLanguageCode
import com.evlazo.common.PrefsUtils.getBooleanPref
import com.evlazo.common.PrefsUtils.putBooleanPref
import com.evlazo.common.ToastUtils
import com.evlazo.common.setOnClick as onClick
import util.startShare
import jawab.soal.matematika.R
import search.Question
import search.ResultItem
import search.WebResult

class ResultBottomBar(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {

  private val tvShare: TextView
  private val tvMark: TextView
  /**
   * Set only by setData; until then share does nothing and a bookmark click changes only the
   * button.
   */
  private var data: ResultItem? = null
  private var functionType = ""
  private var questionPosition = ""

  var retakeAction: () -> Unit = {}

  init {
    LayoutInflater.from(context).inflate(R.layout.view_bottom_bar, this, true)
    tvShare = findViewById(R.id.tvShare)
    tvMark = findViewById(R.id.tvMark)
    tvShare.onClick {
      AnswerAnalytics.logEvent(action = "result_share", pageFrom = functionType, category = questionPosition)
      when (data) {
        is Question -> {
          share(
            SHARE_LINK.format(
              (data as? Question)?.questionId,
              getLanguageCode()
            )
          )
        }
        is WebResult -> {
          share((data as? WebResult)?.webUrl)
        }
        else -> {
        }
      }
    }
    tvMark.onClick {
      val isMarked = tvMark.isSelected.not()
      refreshMarkStatus(isMarked)
      if (isMarked) {
        AnswerAnalytics.logEvent(action = "result_bookmark", pageFrom = functionType, category = questionPosition)
      } else {
        AnswerAnalytics.logEvent(action = "result_bookmark_cancel", pageFrom = functionType, category = questionPosition)
      }
      (data as? Question)?.isFavorite = isMarked
      // The pref defaults to true and is set to false after the toast, so the toast shows on the
      // first bookmark click only. That first click may be marking or unmarking.
      if (isFirstBookMark()) {
        ToastUtils.showShortToast(R.string.first_collection_saved)
        firstBookMarkDone()
      }
    }
    val retake: View = findViewById(R.id.tvRetake)
    retake.onClick {
      AnswerAnalytics.logEvent(action = "result_retake", pageFrom = functionType, category = questionPosition)
      retakeAction.invoke()
    }
  }

  private fun firstBookMarkDone() {
    putBooleanPref(FIRST_BOOKMARK, false)
  }

  private fun isFirstBookMark(): Boolean {
    return getBooleanPref(FIRST_BOOKMARK, true)
  }

  /**
   * Null counts as not marked, and the label is picked from the resulting selected state.
   */
  private fun refreshMarkStatus(isMarked: Boolean?) {
    tvMark.isSelected = isMarked ?: false
    tvMark.text = resources.getText(if (tvMark.isSelected) R.string.marked else R.string.mark)
  }

  private fun setQuestionData(item: Question) {
    // A Question that is marked but not flagged gets share and bookmark both disabled; any other
    // Question enables both.
    if (item.marked && item.flagged.not()) {
      tvMark.isEnabled = false
      tvShare.isEnabled = false
    } else {
      tvShare.isEnabled = true
      tvMark.isEnabled = true
    }
    refreshMarkStatus(item.isFavorite)
  }

  private fun setWebData() {
    tvShare.isEnabled = true
    tvMark.isEnabled = false
  }

  /**
   * A null link falls back to the app name as the shared text.
   */
  private fun share(link: String?) {
    context.startShare(
      resources.getString(R.string.app_name),
      link ?: resources.getString(R.string.app_name),
      resources.getString(R.string.share),
      null,
      "",
      null
    )
  }

  /**
   * Item types other than Question and WebResult leave the buttons' enabled and mark states as
   * they were.
   */
  fun setData(item: ResultItem?, functionType: String, questionPosition: String = "") {
    data = item
    this.functionType = functionType
    this.questionPosition = questionPosition
    when (item) {
      is Question -> setQuestionData(item)
      is WebResult -> setWebData()
      else -> {
      }
    }
  }

  companion object {
    private const val FIRST_BOOKMARK = "first_bookmark"
    /**
     * The two %s slots are filled in order: question id, then language code.
     */
    const val SHARE_LINK = "https://cdn.example/inter-web/search-ques/share/index.html?id=%s&lang=%s"
  }
}
