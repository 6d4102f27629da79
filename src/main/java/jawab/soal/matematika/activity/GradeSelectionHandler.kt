/*
 * Applies a grade picked from a dialog: the chosen option is logged, shown on the profile row,
 * stored in the session, announced on the grade-change channel, and sent as option_grade.
 */
package jawab.soal.matematika.activity

import analytics.AnswerAnalytics
import events.ProfileEvents
import search.Country
import search.UserSession

class GradeSelectionHandler(
    @JvmField val options: Array<String>,
    @JvmField val activity: ProfileActivity
) : (Number) -> Unit {
    override fun invoke(which: Number) {
        // which must be a valid index into options, or the lookups below throw.
        val index = which.toInt()
        AnswerAnalytics.logEvent(
            "profile_changeGrade",
            options[index]
        )
        activity.profileGrade.setProfile(options[index])
        UserSession.grade = options[index]
        // When gradeChangeData() returns null the post is skipped.
        ProfileEvents.gradeChangeData()?.setValue(Country.EMPTY)
        activity.updateProfile("option_grade", options[index])
    }
}
