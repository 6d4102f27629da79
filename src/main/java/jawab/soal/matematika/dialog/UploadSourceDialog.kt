/*
 * Bottom sheet offering to upload a question's source: the upload button opens
 * SourceFeedbackActivity with the question id, image URL and fixed type and detail extras, while
 * the close button just dismisses. Every dismissal passes through the overridden dismiss, which
 * logs the "later" analytics event.
 */
package jawab.soal.matematika.dialog

import analytics.AnswerAnalytics
import android.content.Context
import android.content.Intent
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evlazo.common.setOnClick as singleClick
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.SourceFeedbackActivity

class UploadSourceDialog(context: Context, qid: String?, qImgUrl: String?) :
    BottomSheetDialog(context, R.style.SaveDialog) {

    init {
        setContentView(R.layout.dialog_question_upload_source)

        findViewById<Button>(R.id.btnClose)?.apply {
            singleClick { dismiss() }
        }

        findViewById<Button>(R.id.btnUpload)?.apply {
            singleClick {
                AnswerAnalytics.logEvent("result_nohelp_upload_upload")
                // Starts the activity from the dialog's own context, which is the one passed to
                // the constructor.
                context.startActivity(
                    Intent(context, SourceFeedbackActivity::class.java).apply {
                        // A null qid or qImgUrl is still put as an extra under its key, holding
                        // null.
                        putExtra("qid", qid)
                        putExtra("qImgUrl", qImgUrl)
                        putExtra("type", "NO_HELP")
                        putExtra(
                            "detail",
                            "NOT_QUESTION"
                        )
                    }
                )
                // Because dismiss is overridden, an upload also logs the "upload later" event
                // after the upload click event.
                dismiss()
            }
        }
    }

    /**
     * Every close path runs through here, including the close button and the dismiss after upload.
     */
    override fun dismiss() {
        AnswerAnalytics.logEvent("result_nohelp_upload_later")
        super.dismiss()
    }
}
