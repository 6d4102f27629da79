/*
 * Carries a login failure as an error code, an optional message and an optional Volley network
 * response. The nested enum maps each kind of failure to a string code, which getLoginErrorCode
 * returns. getErrorMessage returns the explicit message when one is set, or else a fixed Chinese
 * text chosen by the code. For example, new LoginException(ERROR_CODE.PASSWORD_ERROR) reports the
 * code "460" and the account-or-password error text.
 */
package com.youdao.ydaccount.internet;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;

public class LoginException extends Exception {
    private ERROR_CODE errorCode;
    private String errorMessage;

    /**
     * Null unless it was set through the response-taking constructor or through the setter, which
     * is why the getter is marked Nullable.
     */
    private NetworkResponse networkResponse;

    @Nullable
    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }

    public void setErrorCode(ERROR_CODE error_code){
        this.errorCode = error_code;
    }

    public void setErrorMessage(String msg){
        this.errorMessage = msg;
    }

    public void setNetworkResponse(NetworkResponse networkResponse) {
        this.networkResponse = networkResponse;
    }

    /**
     * Each constant wraps its string code, and toString returns that code instead of the constant
     * name.
     */
    public enum ERROR_CODE {
        UNKNOWN("-1"),
        MULTIPLE_TIMES_ERROR("412"),
        USER_NOT_EXIST("420"),
        ACCOUNT_LOCKED("422"),
        PASSWORD_ERROR("460"),
        SERVER_ERROR_1("500"),
        SERVER_ERROR_2("503"),
        NETWORK_ERROR("1001"),
        TIMEOUT_ERROR("1002"),
        WX_AUTH_DENIED("2001"),
        WX_USER_CANCEL("2002"),
        WX_AUTH_FAILED("40029"),
        ERROR_VER_CODE("30001"), //验证码错误
        PROFILE_ERROR("1024");

        private String code;

        ERROR_CODE(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    public LoginException(ERROR_CODE error_code) {
        this.errorCode = error_code;
    }

    public LoginException(ERROR_CODE error_code, String msg) {
        this.errorCode = error_code;
        this.errorMessage = msg;
    }

    public LoginException(ERROR_CODE error_code, NetworkResponse response) {
        this.errorCode = error_code;
        this.networkResponse = response;
    }

    /**
     * Returns the numeric string, not the enum name. For example, MULTIPLE_TIMES_ERROR gives
     * "412".
     */
    public String getLoginErrorCode() {
        return errorCode.toString();
    }

    public String getErrorMessage() {
        // A non-empty explicit message always takes precedence over the per-code text. An empty
        // string counts as unset.
        if (!TextUtils.isEmpty(errorMessage)) {
            return errorMessage;
        }

        switch (errorCode) {
            case MULTIPLE_TIMES_ERROR:
                return "登录错误超过6次，请稍候";

            case USER_NOT_EXIST:
                return "用户名不存在";

            case PASSWORD_ERROR:
                return "账号或密码错误";

            case SERVER_ERROR_1:
            case SERVER_ERROR_2:
                return "服务器错误";

            case ACCOUNT_LOCKED:
                return "账户被锁定";

            case NETWORK_ERROR:
                return "网络错误";

            case TIMEOUT_ERROR:
                return "连接超时";

            case WX_AUTH_DENIED:
                return "微信用户拒绝授权";

            case WX_USER_CANCEL:
                return "微信用户取消登录";

            case WX_AUTH_FAILED:
                return "微信授权错误";

            case PROFILE_ERROR:
                return "用户信息获取错误，请重试";

            case ERROR_VER_CODE:
                return "Invalid code";

            // UNKNOWN has no case of its own and falls through to this generic login-error text.
            default:
                return "登录错误";
        }

    }
}
