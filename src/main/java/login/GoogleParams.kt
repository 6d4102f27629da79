/*
 * Login parameters that only mark the request as a Google login.
 */
package login

import com.youdao.ydaccount.login.Params
import com.youdao.ydaccount.login.YDLoginManager

class GoogleParams : Params() {
    override fun getLoginType(): YDLoginManager.LoginType {
        return YDLoginManager.LoginType.GOOGLE
    }
}
