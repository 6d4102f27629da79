/*
 * Logs which app the user picked in the system share chooser, keyed by the screen that started the
 * share. The chosen app comes from EXTRA_CHOSEN_COMPONENT and the origin screen from
 * InviteHelper.EXTRA_SHARE_FROM. A missing or empty origin ends handling, and an origin that
 * matches no branch logs nothing.
 */
package jawab.soal.matematika.appsflyer

import analytics.AnswerAnalytics
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import invite.InviteHelper
import jawab.soal.matematika.activity.ResultActivity

class ShareBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val selectedComponent = if (intent != null) {
            intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
        } else {
            null
        }
        // A null intent and a missing extra both become "" here, so the one check below covers
        // both cases.
        val tag = intent?.getStringExtra(InviteHelper.EXTRA_SHARE_FROM) ?: ""
        if (tag.isEmpty()) {
            return
        }

        // Tags are compared as plain strings. The ResultActivity branch matches its simple class
        // name, "ResultActivity".
        when (tag) {
            "CameraActivity" -> {
                // If the chooser sent no component, the event is still logged, with an empty label
                // and detail.
                AnswerAnalytics.logEvent(
                    "camera_inviteDialog_systemDialog_click",
                    label = selectedComponent?.packageName ?: "",
                    detail = selectedComponent?.shortClassName ?: ""
                )
            }
            ResultActivity::class.simpleName -> {
                AnswerAnalytics.logEvent(
                    "result_inviteDialog_systemDialog_click",
                    label = selectedComponent?.packageName ?: "",
                    detail = selectedComponent?.shortClassName ?: ""
                )
            }
            "SettingsActivity" -> {
                AnswerAnalytics.logEvent(
                    "profile_inviteDialog_systemDialog_click",
                    label = selectedComponent?.packageName ?: "",
                    detail = selectedComponent?.shortClassName ?: ""
                )
            }
        }
    }

}
