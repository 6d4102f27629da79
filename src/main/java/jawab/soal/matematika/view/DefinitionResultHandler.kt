/*
 * Fills the definition popup from a dictionary response. The data is stored on the popup, and then
 * the popup shows either a no-definition message or the title, speaker, audio icon and spanned
 * definition. Success needs a detected language of "en" or "id" and also non-null spanned text.
 */
package jawab.soal.matematika.view

import analytics.AnswerAnalytics
import android.text.Html
import android.view.View
import com.evlazo.common.BaseModel
import com.evlazo.common.ViewVisibilityUtils
import io.reactivex.functions.Consumer
import jawab.soal.matematika.R
import search.DictTranslation

class DefinitionResultHandler(private val popup: DefinitionPopup) : Consumer<BaseModel<DictTranslation>> {

  override fun accept(result: BaseModel<DictTranslation>) {
    // The data is stored before any check, so the voice button reads this result even when the
    // no-definition branch runs.
    popup.definition = result.data
    val spannedText = result.data?.buildSpannedText(popup.definitionText)
    val isEnglish =
      popup.definition != null && popup.definition?.searchInfo != null && popup.definition?.searchInfo?.langDetected == "en"
    val isIndonesian =
      popup.definition != null && popup.definition?.searchInfo != null && popup.definition?.searchInfo?.langDetected == "id"

    // With langDetected "fr", or with no searchInfo, this branch runs even when spanned text
    // exists.
    if (!isEnglish && !isIndonesian || spannedText == null) {
      AnswerAnalytics.logEvent("tapsearch_definition_show", popup.from, "nodefinition")
      ViewVisibilityUtils.setGoneAll(
        popup.titleView,
        popup.speakerButton,
        popup.loadingIcon,
        popup.progressBar,
      )
      ViewVisibilityUtils.setVisibleAll(popup.definitionText)
      // The query is formatted into the string resource, and the result is parsed as HTML.
      popup.definitionText.setText(
        Html.fromHtml(
          popup.context.resources.getString(R.string.dict_no_definition, popup.query),
        )
      )
    } else {
      AnswerAnalytics.logEvent("tapsearch_definition_show", popup.from, "success")
      ViewVisibilityUtils.setGoneAll(popup.progressBar)
      ViewVisibilityUtils.setVisibleAll(
        popup.titleView,
        popup.speakerButton,
        popup.loadingIcon,
        popup.definitionText,
      )
      popup.definitionText.text = spannedText
      // Safe: a non-null spannedText means result.data was non-null.
      popup.speakerButton.visibility = if (result.data!!.hasAudio) View.VISIBLE else View.GONE
      // The audio icon follows the speaker button, so both appear only when the data has audio.
      popup.loadingIcon.visibility = if (popup.speakerButton.visibility == View.VISIBLE) View.VISIBLE else View.GONE

      if (popup.speakerButton.visibility != View.VISIBLE) {
        AnswerAnalytics.logEvent("translate_ocr_result_taprearch_novoice")
      }
    }
  }

}
