/*
 * Reports logged in only when the application instance exists and the login cookie, session cookie
 * and UserSession.nickname are all non-empty. A null instance yields false.
 */
package search

import android.text.TextUtils
import com.youdao.ydaccount.login.YDUserManager
import jawab.soal.matematika.UGotItApplication

object LoginChecker {
    @JvmStatic
    val isLoggedIn: Boolean get() = run {
        val inst = UGotItApplication.instance ?: return@run false
        val ydUserManager = YDUserManager.getInstance(inst)
        !TextUtils.isEmpty(ydUserManager.getLoginCookie()) && !TextUtils.isEmpty(ydUserManager.getSessionCookie()) && !TextUtils.isEmpty(UserSession.nickname)
    }
}
