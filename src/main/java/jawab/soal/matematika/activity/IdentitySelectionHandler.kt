/*
 * Applies an identity picked from a dialog: the chosen option is logged, shown on the profile row,
 * stored in the session, and sent as option_courseworkIdentity.
 */
package jawab.soal.matematika.activity

import analytics.AnswerAnalytics
import search.UserSession

class IdentitySelectionHandler(
    @JvmField val options: Array<String>,
    @JvmField val activity: ProfileActivity
) : (Number) -> Unit {
    override fun invoke(which: Number) {
        // toInt truncates, so 1.7 selects index 1; the result must index options.
        val index = which.toInt()
        AnswerAnalytics.logEvent(
            "profile_changeIdentity",
            options[index]
        )
        activity.profileIdentity.setProfile(options[index])
        UserSession.identify = options[index]
        activity.updateProfile("option_courseworkIdentity", options[index])
    }
}
