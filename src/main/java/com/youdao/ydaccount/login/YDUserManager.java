/*
 * Holds the signed-in account as one shared instance and mirrors it to a preference entry as JSON.
 * getInstance builds the instance once from that entry and accepts two key layouts: an older one,
 * which it rewrites in the current layout, and the one toString produces. Most update methods
 * change fields and then write the whole record back through toString, so after each such call the
 * stored entry matches memory. isLogin, the cookie builders and the header maps all read the same
 * fields to decide whether a session exists and to build Cookie headers for requests.
 */
package com.youdao.ydaccount.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.ydaccount.utils.LoginPrefUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YDUserManager {

    private static YDUserManager sManager;
    private String ydUserId;
    private String userName;
    private String userId;
    private String persistCookie;
    private String sessionCookie;
    private String loginCookie;
    private String type;
    private String imageUrl;
    private String bindPhone;
    private String bindPhoneId;
    private String bindCookie = "";
    private String loginFromType;

    private boolean ursPhoneNew = false;

    private static final String TAG = "YDUserManager";

    /**
     * Synchronized so that concurrent first calls build only one instance. The context is used
     * only on the first call, to initialize LoginPrefUtil with the application context; later
     * calls ignore it. Missing or empty stored data yields an instance with every field null. A
     * parse failure is printed and leaves that empty instance in place.
     */
    public static synchronized YDUserManager getInstance(Context context) {
        if (sManager == null) {
            LoginPrefUtil.init(context.getApplicationContext());
            sManager = new YDUserManager();
            JSONObject jsonObject = null;
            String accountStr = LoginPrefUtil.getString("com.youdao.account_info", null);
            if (TextUtils.isEmpty(accountStr)) {
                return sManager;
            }
            try {
                jsonObject = new JSONObject(accountStr);
                // user_id and session_cookie are keys of the older layout only; the current layout
                // spells them userid and DICT_SESS, so their presence picks this branch.
                if (jsonObject.has("user_id") && jsonObject.has("session_cookie")) {
                    // Older stored format: rebuild from the old keys and store again in the current format
                    sManager = new YDUserManager(jsonObject.optString("yduserid", null)
                            , jsonObject.optString("user_name", null)
                            , jsonObject.optString("user_id", null)
                            , jsonObject.optString("persist_cookie", null)
                            , jsonObject.optString("session_cookie", null)
                            , jsonObject.optString("login_cookie", null)
                            , URSTOKEN
                            , null
                            , jsonObject.optString("bind_phone", null)
                            , jsonObject.optString("bind_phoneid", null)
                            , jsonObject.optString("third_type", null)
                    );

                    // Writing the record back in the current layout makes the next process start
                    // take the else branch. The older layout has no image URL, and its type is
                    // fixed to URSTOKEN, so getNickname trims email-style names for these
                    // accounts.
                    LoginPrefUtil.putString("com.youdao.account_info", sManager.toString());
                } else {
                    // These keys must match the ones toString writes. optString with a null
                    // fallback turns an absent key back into a null field.
                    sManager = new YDUserManager(jsonObject.optString("yduserid", null)
                            , jsonObject.optString("username", null)
                            , jsonObject.optString("userid", null)
                            , jsonObject.optString("DICT-PC", null)
                            , jsonObject.optString("DICT_SESS", null)
                            , jsonObject.optString("DICT_LOGIN", null)
                            , jsonObject.optString("type", null)
                            , jsonObject.optString("imageurl_big", null)
                            , jsonObject.optString("bind_phone", null)
                            , jsonObject.optString("bind_phoneid", null)
                            , jsonObject.optString("login_from_type", null)
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "YDUserManager getInstance " + (jsonObject != null ? "loaded" : "empty"));
        }
        return sManager;
    }

    /**
     * Empty instance, used when nothing is stored yet.
     */
    private YDUserManager() {
        this(null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Assigns fields one to one. bindCookie keeps its empty-string default and ursPhoneNew stays
     * false, because neither belongs to the stored record.
     */
    private YDUserManager(String ydUserId
            , String userName
            , String userId
            , String persistCookie
            , String sessionCookie
            , String loginCookie
            , String type
            , String imageUrl
            , String bindPhoneNum
            , String bindPhoneNumId
            , String loginFromType) {
        this.ydUserId = ydUserId;
        this.userName = userName;
        this.userId = userId;
        this.persistCookie = persistCookie;
        this.sessionCookie = sessionCookie;
        this.loginCookie = loginCookie;
        this.type = type;
        this.imageUrl = imageUrl;
        this.bindPhone = bindPhoneNum;
        this.bindPhoneId = bindPhoneNumId;
        this.loginFromType = loginFromType;
    }

    /**
     * Replaces the eight core fields and persists the record; the bind phone fields and login
     * source keep their previous values. Passing null or an empty string for any cookie makes
     * isLogin false afterwards.
     */
    public void update(String ydUserId
            , String userName
            , String userId
            , String persistCookie
            , String sessionCookie
            , String loginCookie
            , String type
            , String imageUrl) {
        this.ydUserId = ydUserId;
        this.userName = userName;
        this.userId = userId;
        this.persistCookie = persistCookie;
        this.sessionCookie = sessionCookie;
        this.loginCookie = loginCookie;
        this.type = type;
        this.imageUrl = imageUrl;

        LoginPrefUtil.putString("com.youdao.account_info", toString());
    }

    public void updateImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;

        LoginPrefUtil.putString("com.youdao.account_info", toString());
    }

    public void updateBindInfo(String bindPhone, String bindPhoneId) {
        this.bindPhone = bindPhone;
        this.bindPhoneId = bindPhoneId;

        LoginPrefUtil.putString("com.youdao.account_info", toString());
    }

    /**
     * Held only in memory: toString omits bindCookie, so it is lost on process restart and must be
     * set again before getBindCookie carries it.
     */
    public void updateBindCookie(String bindCookie) {
        this.bindCookie = bindCookie;
    }

    public void updateUserNameAndId(String userName, String userId) {
        this.userName = userName;
        this.userId = userId;
        LoginPrefUtil.putString("com.youdao.account_info", toString());
    }

    public void updateLoginFromType(String loginType) {
        this.loginFromType = loginType;
        LoginPrefUtil.putString("com.youdao.account_info", toString());
    }

    public void updateLoginTokenInfo(String type) {
        this.type = type;

        LoginPrefUtil.putString("com.youdao.account_info", toString());
    }

    private static final String URSTOKEN = "urstoken";

    public String getNickname() {
        if (URSTOKEN.equals(type)) {
            if(userName == null){
                return userName;
            }

            if (userName.contains("@")) {
                return userName.split("@")[0];
            }
        }
        return userName;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public String getSessionCookie() {
        return sessionCookie;
    }

    public String getPersistCookie() {
        return persistCookie;
    }

    public String getUserName() {
        return userName;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getYdUserId() {
        return ydUserId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBindPhoneNum() {
        return bindPhone;
    }

    public String getBindPhoneId() {
        return bindPhoneId;
    }

    public String getLoginFromType() {
        return loginFromType;
    }

    /**
     * Memory-only flag; toString does not write it, so it reads false after a restart.
     */
    public boolean isUrsPhoneNew() {
        return ursPhoneNew;
    }

    public void setUrsPhoneNew(boolean ursPhoneNew) {
        this.ursPhoneNew = ursPhoneNew;
    }

    /**
     * When isLogin holds, the result is "DICT_SESS=<session>;DICT_LOGIN=<login>", so "s1" and "l1"
     * give "DICT_SESS=s1;DICT_LOGIN=l1". Otherwise the result is an empty string. The persist
     * cookie is never included.
     */
    public String getCookieString() {
        StringBuilder builder = new StringBuilder();
        if (this.isLogin()) {
            builder.append("DICT_SESS=");
            builder.append(this.getSessionCookie());
            builder.append(";");
            builder.append("DICT_LOGIN=");
            builder.append(this.getLoginCookie());
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("yduserid", ydUserId);
            jsonObject.put("username", userName);
            jsonObject.put("userid", userId);
            jsonObject.put("DICT-PC", persistCookie);
            jsonObject.put("DICT_SESS", sessionCookie);
            jsonObject.put("DICT_LOGIN", loginCookie);
            jsonObject.put("type", type);
            jsonObject.put("imageurl_big", imageUrl);
            jsonObject.put("bind_phone", bindPhone);
            jsonObject.put("bind_phoneid", bindPhoneId);
            jsonObject.put("login_from_type", loginFromType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * A session counts as present only when all five of these are non-empty: name, user id and the
     * three cookies. type, ydUserId and the image are not checked. The boxed Boolean is never null
     * here.
     */
    public Boolean isLogin() {
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(persistCookie) && !TextUtils.isEmpty(sessionCookie)
                && !TextUtils.isEmpty(loginCookie);
    }

    /**
     * Both the number and its id must be non-empty; either one alone counts as unbound.
     */
    public boolean isBindPhone() {
        return !TextUtils.isEmpty(bindPhone) && !TextUtils.isEmpty(bindPhoneId);
    }

    /**
     * Always contains a Cookie entry, whose value is an empty string when no session exists.
     */
    public Map<String, String> getCookieHeader() {
        Map<String, String> map = new HashMap<>();
        map.put("Cookie", getCookieString());
        return map;
    }

    /**
     * Puts DICT_BIND before the session cookies. Without a session the value ends in a bare
     * semicolon, so bindCookie "b" gives "DICT_BIND=b;".
     */
    public Map<String, String> getBindCookie() {
        Map<String, String> map = new HashMap<>();
        map.put("Cookie", "DICT_BIND=" + bindCookie + ";" + getCookieString());
        return map;
    }

    public void clear() {
        logout();
    }

    /**
     * Nulls the account fields and persists the result, so isLogin returns false now and also
     * after getInstance reloads the record on a later start.
     */
    public void logout() {
        userName = null;
        userId = null;
        persistCookie = null;
        sessionCookie = null;
        loginCookie = null;
        type = null;
        imageUrl = null;
        bindPhone = null;
        bindPhoneId = null;
        loginFromType = null;

        LoginPrefUtil.putString("com.youdao.account_info", toString());
    }
}
