/*
 * Saves the exam-focus choices from a multi-select dialog: the checked options are joined with
 * commas, then shown on the profile row, stored in the session and user, persisted, and sent as
 * option_focus.
 */
package jawab.soal.matematika.activity

import search.UserSession

class FocusSummaryAction(
    @JvmField val options: Array<String>,
    @JvmField val checked: Array<Boolean>,
    @JvmField val activity: ProfileActivity
) : () -> Unit {

    override fun invoke() {
        val selected = ArrayList<String>()
        val size = options.size
        // checked must be at least as long as options; e.g. options [A, B, C] with checked [true,
        // false, true] gives "A,C".
        for (index in 0 until size) {
            if (checked[index]) {
                selected.add(options[index])
            }
        }

        val joined = selected.joinToString(",")
        activity.profileExam.setProfile(joined)
        UserSession.exam = joined
        UserSession.user.exam = joined
        UserSession.saveUser()
        activity.updateProfile("option_focus", joined)
    }
}
