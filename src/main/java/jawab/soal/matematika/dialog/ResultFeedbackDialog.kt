/*
 * Bottom sheet asking why an answer did not help. Each reason logs an event tagged full page or
 * single plus the question index. It then reports a reason code through onDetailSelect, starts its
 * follow-up and dismisses the sheet. Reasons call dismiss rather than cancel, so the cancel event
 * fires only when no reason is picked.
 */
package jawab.soal.matematika.dialog

import analytics.AnswerAnalytics
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.FeedbackActivity
import jawab.soal.matematika.activity.WrongContentActivity
import com.evlazo.common.ToastUtils

class ResultFeedbackDialog(
    context: Context,
    private val qid: String?,
    private val imageUrl: String?,
    private val isFullPage: Boolean,
    private val questionIndex: String
) : BottomSheetDialog(context, R.style.ShotDialog) {
    init {
        setContentView(R.layout.result_feedback_dialog)

        findViewById<TextView>(R.id.tv_wrong_answer)?.setOnClickListener {
            logResultFeedback("result_nohelp_wronganswer")
            onDetailSelect?.invoke("WRONG_ANSWER")
            // Passes the question id and image url, with type NO_HELP, to the wrong content
            // screen.
            val intent = Intent(context, WrongContentActivity::class.java)
            intent.putExtra("qid", qid)
            intent.putExtra("qImgUrl", imageUrl)
            intent.putExtra("type", "NO_HELP")
            context.startActivity(intent)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_no_solution)?.setOnClickListener {
            logResultFeedback("result_nohelp_nosolution")
            onDetailSelect?.invoke("NOT_QUESTION")
            // The upload dialog is shown before this sheet dismisses, so it is not tied to this
            // sheet's lifetime.
            UploadSourceDialog(context, qid, imageUrl).show()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_no_detail)?.setOnClickListener {
            logResultFeedback("result_nohelp_nodetail")
            onDetailSelect?.invoke("NO_DETAIL")
            // This reason has no follow-up screen, only a toast.
            ToastUtils.showShortToast(R.string.toast_not_detail)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_other)?.setOnClickListener {
            logResultFeedback("result_nohelp_other")
            onDetailSelect?.invoke("OTHER")
            context.startActivity(Intent(context, FeedbackActivity::class.java))
            dismiss()
        }

        // Cancel cancels the sheet, which the overridden cancel() below logs.
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            cancel()
        }
    }

    /**
     * Gets one of the codes WRONG_ANSWER, NOT_QUESTION, NO_DETAIL or OTHER. It is read at click
     * time, so callers may set it after construction.
     */
    var onDetailSelect: ((String) -> Unit)? = null

    /**
     * Every reason event carries the same value, fullpage or single, and the question index as its
     * source.
     */
    private fun logResultFeedback(name: String) {
        AnswerAnalytics.logEvent(
            name,
            value = if (isFullPage) "fullpage" else "single",
            from = questionIndex
        )
    }

    override fun cancel() {
        // Logged for the cancel button, back, an outside tap or a swipe away, not for a reason.
        AnswerAnalytics.logEvent("result_nohelp_dialog_cancel")
        super.cancel()
    }
}
