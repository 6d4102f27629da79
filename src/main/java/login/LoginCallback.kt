/*
 * LoginFlow relays login success, error and SSO completion here, tagging results with the type
 * name.
 */
package login

import com.youdao.ydaccount.internet.LoginException

/**
 * 登录回调处理
 */
interface LoginCallback {
    fun onLoginSuccess(result: String, loginType: String)
    fun onLoginError(exception: LoginException, loginType: String)
    fun onSSOComplete()
}
