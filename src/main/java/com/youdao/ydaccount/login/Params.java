/*
 * Login input handed to YDLoginManager.login: each subclass must name its login type, and every
 * other value defaults to an empty string, false, or a new empty header map.
 */
package com.youdao.ydaccount.login;

import java.util.HashMap;
import java.util.Map;

public abstract class Params {

    public abstract YDLoginManager.LoginType getLoginType();

    public String getUserName() {
        return "";
    }

    public String getPwd() {
        return "";
    }

    public String getValidateCode() {
        return "";
    }

    public boolean isBindAccount() {
        return false;
    }

    public Map<String, String> getAdditionalHeaders() {
        return new HashMap<String, String>();
    }

}
