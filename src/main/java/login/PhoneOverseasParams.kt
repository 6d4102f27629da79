/*
 * Login parameters for the PHONE_OVERSEAS type, carrying a user name and validate code, either of
 * which may be null when constructed.
 */
package login

import com.youdao.ydaccount.login.Params
import com.youdao.ydaccount.login.YDLoginManager

class PhoneOverseasParams(
    private val userNameInput: String?,
    private val validateCodeInput: String?
) : Params() {
    override fun getLoginType(): YDLoginManager.LoginType {
        return YDLoginManager.LoginType.PHONE_OVERSEAS
    }

    /**
     * A null input becomes an empty string, so callers always get a non-null value.
     */
    override fun getUserName(): String {
        return userNameInput.orEmpty()
    }

    override fun getValidateCode(): String {
        return validateCodeInput.orEmpty()
    }
}
