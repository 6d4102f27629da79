/*
 * Validates and applies a new nickname: empty or overlong text only shows a toast; otherwise the
 * change is logged, stored in the session and user, persisted, displayed, and sent as nickname.
 */
package jawab.soal.matematika.activity

import analytics.AnswerAnalytics
import com.evlazo.common.ToastUtils
import jawab.soal.matematika.R
import search.UserSession

class NicknameChangeHandler(
    @JvmField val activity: ProfileActivity
) : (String) -> Unit {
    override fun invoke(text: String) {
        if (text.isEmpty()) {
            ToastUtils.showShortToast(R.string.nick_name_empty)
        } else if (text.length > 20) {
            ToastUtils.showShortToast(R.string.nick_name_to_long)
        } else {
            AnswerAnalytics.logEvent("profile_changeNickname")
            UserSession.nickname = text
            UserSession.user.nickname = text
            UserSession.saveUser()
            activity.profileNickname.setProfile(UserSession.nickname)
            activity.updateProfile("nickname", text)
        }
    }
}
