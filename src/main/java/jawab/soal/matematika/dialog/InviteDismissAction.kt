/*
 * Function object that logs an analytics event picked by the simple class name of the dialog's
 * host context, then hides the dialog's progress bar and dismisses it.
 */
package jawab.soal.matematika.dialog

import analytics.AnswerAnalytics
import com.evlazo.common.setGone

class InviteDismissAction(private val dialog: BottomInviteFriendsDialog) : () -> Unit {

    override fun invoke() {
        val fromActivityName = dialog.mContext::class.java.simpleName
        // Only these two host class names log an event; any other host skips logging but is still
        // hidden and dismissed.
        if (fromActivityName == "CameraActivity") {
            AnswerAnalytics.logEvent("camera_inviteDialog_systemDialog_show")
        } else if (fromActivityName == "SettingsActivity") {
            AnswerAnalytics.logEvent("profile_inviteDialog_systemDialog_show")
        }
        dialog.progressBar.setGone()
        dialog.dismiss()
    }
}
