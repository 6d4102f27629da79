package jawab.soal.matematika.fragment

import android.widget.ProgressBar
import analytics.AnswerAnalytics
import com.evlazo.common.setGone

class InviteDialogDismissAction(
  private val progressBar: ProgressBar,
  private val fragment: InviteDialogFragment
) : () -> Unit {

  /**
   * Logs the event, hides the progress bar, then dismisses the dialog.
   */
  override fun invoke() {
    // 关闭Dialog
    AnswerAnalytics.logEvent(
      "result_inviteDialog_systemDialog_show"
    )
    progressBar.setGone()
    fragment.dismiss()
  }

}
