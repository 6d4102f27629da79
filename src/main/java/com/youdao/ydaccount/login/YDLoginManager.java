/*
 * Singleton that runs a login and tracks the session it produces. login stores the caller's params
 * and listener, creates the BaseLogin subclass named by the login type through reflection, and
 * starts it. The subclass reports back through deliverSuccess, deliverError, deliverSSOComplete or
 * deliverCancel. All of these except deliverSSOComplete clear the stored params, login object and
 * listener through releaseRefs. Session and profile data live in YDUserManager and
 * YDProfileManager, which logout, cookie refresh and phone binding read and update. Third-party
 * phone binding uses a separate listener that outlives releaseRefs, so bindThirdLogin can report
 * to it after the login itself has finished.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.volley.HeaderedNetworkResponse;
import app.volley.RequestSpec;
import app.volley.VolleyManager;

import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.CommonInfo;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.internet.LoginVolley;
import com.youdao.ydaccount.profile.BaseProfile;
import com.youdao.ydaccount.profile.YDProfileManager;
import com.youdao.ydaccount.utils.LoginPrefUtil;

import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import jawab.soal.matematika.R;


import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YDLoginManager {

    private static final String TAG = "YDLoginManager";

    /**
     * Static, and set only by the constructor, so it holds the application context of the first
     * getInstance call.
     */
    private static Context sContext = null;

    private static YDLoginManager loginManager = null;

    /**
     * These three fields describe the login in progress; releaseRefs sets them back to null, so
     * they are null both before the first login and after each one ends.
     */
    private Params params;

    private BaseLogin baseLogin;

    private LoginListener<String> loginListener;

    /**
     * Set by bindPhoneNum and never cleared by releaseRefs, so bindThirdLogin results still reach
     * it after the login has been delivered.
     */
    private OnBindThirdAccountListener mBindThirdAccountListener = null;

    /**
     * Lazily creates the instance under the class lock; only the first caller's context is used,
     * and contexts passed later are ignored.
     */
    public static synchronized YDLoginManager getInstance(Context context) {
        if (loginManager == null) {
            loginManager = new YDLoginManager(context);
        }
        return loginManager;
    }

    /**
     * Runs once for the life of the singleton, so LoginVolley and LoginPrefUtil are initialized
     * exactly once.
     */
    private YDLoginManager(Context context) {
        sContext = context.getApplicationContext();
        LoginVolley.init(sContext);
        LoginPrefUtil.init(sContext);
    }

    /**
     * Writes each value into the CommonInfo singleton rather than into this object.
     */
    public void setCommonInfo(String version, String keyfrom, String model, String mid, String imei,
                              String vendor, String screen, String abtest) {
        CommonInfo.getInstance().setVersion(version);
        CommonInfo.getInstance().setKeyfrom(keyfrom);
        CommonInfo.getInstance().setModel(model);
        CommonInfo.getInstance().setMid(mid);
        CommonInfo.getInstance().setImei(imei);
        CommonInfo.getInstance().setVendor(vendor);
        CommonInfo.getInstance().setScreen(screen);
        CommonInfo.getInstance().setAbtest(abtest);
    }

    /**
     * Returns null outside a login; PhoneOverseasLogin and bindThirdLogin read the current login
     * through it.
     */
    public Params getParams() {
        return params;
    }

    public void login(Activity activity, Params params, LoginListener<String> loginListener) {
        this.params = params;
        this.loginListener = loginListener;
        try {
            // The class name comes from LoginType.toString; for example, PHONE_OVERSEAS gives
            // com.youdao.ydaccount.login.PhoneOverseasLogin. newInstance needs a public
            // no-argument constructor. Any exception here, including one thrown by the login
            // method's own login, is delivered as UNKNOWN with its message, which also releases
            // the stored references.
            Class clazz = Class.forName("com.youdao.ydaccount.login." + params.getLoginType());
            baseLogin = (BaseLogin) clazz.newInstance();
            baseLogin.login(activity);
        } catch (Exception e) {
            e.printStackTrace();
            deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN, e.getMessage()));
        }
    }

    /**
     * Clears profile and user data first. baseLogin is null once a login has been delivered, so
     * the login method's own logout runs only while a login is still pending.
     */
    public void logout() {
        YDProfileManager.getInstance(sContext).clear();
        YDUserManager.getInstance(sContext).logout();
        if(baseLogin != null){
            baseLogin.logout();
        }
    }

    /**
     * Forwards activity results to the pending login method; it does nothing once the login has
     * been delivered or released.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (baseLogin != null) {
            baseLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isLogin() {
        return YDUserManager.getInstance(sContext).isLogin();
    }

    /**
     * Maps the stored session type to an enum value; only three strings are recognised. For
     * example, "qq" gives QQ, while any other string, or an empty one, gives null.
     */
    public LoginType getLoginType() {
        String type = YDUserManager.getInstance(sContext).getType();
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("urstoken")) {
                return LoginType.NETEASE;
            } else if (type.equals("qq")) {
                return LoginType.QQ;
            } else if (type.equals("tsina")) {
                return LoginType.WEIBO;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Checks the login asynchronously: a null cookie makes refreshCookie fall back to the
     * persisted cookie.
     */
    public void isLogin(final CookieListener cookieListener) {
        refreshCookie(null, cookieListener);
    }

    /**
     * cookieListener is called without a null check, so it must not be null. With no cookie given
     * and none persisted, onFailure runs at once and no request is sent.
     */
    public void refreshCookie(String cookie, final CookieListener cookieListener) {
        if (TextUtils.isEmpty(cookie)) {
            cookie = YDUserManager.getInstance(sContext).getPersistCookie();
            if (TextUtils.isEmpty(cookie)) {
                cookieListener.onFailure();
                return;
            }
        }
        LoginLoader.refreshCookie(sContext, cookie, new NetworkListener<String>() {
            @Override
            public void onSuccess(String s) {
                cookieListener.onSuccess();
                updateProfile();
            }

            @Override
            public void onError(LoginException e) {
                // A failed refresh still counts as logged in if YDUserManager says so; the profile
                // is refreshed in that case too.
                if (YDUserManager.getInstance(sContext).isLogin()) {
                    cookieListener.onFailureAndLoggedIn();
                    updateProfile();
                } else {
                    cookieListener.onFailure();
                }
            }
        });
    }

    // 更新UserInfo
    private void updateProfile() {
        // Both callbacks are empty, so profile refresh results and errors are ignored.
        YDProfileManager.getInstance(sContext).update(new NetworkListener<BaseProfile>() {
            @Override
            public void onSuccess(BaseProfile profile) {
            }

            @Override
            public void onError(LoginException e) {
            }
        });
    }

    /**
     * Registers the bind listener and then runs an ordinary login; the listener stays set
     * afterwards, ready for bindThirdLogin.
     */
    public void bindPhoneNum(Activity activity, Params params,
                             LoginListener<String> loginListener,
                             OnBindThirdAccountListener listener) {
        mBindThirdAccountListener = listener;
        login(activity, params, loginListener);
    }

    /**
     * 向服务器请求第三方账号的手机绑定信息
     */
    public void bindThirdLogin() {
        // Sends the bind cookie and decodes the body with the charset from the response headers,
        // falling back to UTF-8.
        LoginVolley.doNetworkResponseRequest(LoginConsts.PHONE_BIND_THIRD_LOGIN, YDUserManager.getInstance(sContext).getBindCookie(), new NetworkListener<HeaderedNetworkResponse>() {
            @Override
            public void onSuccess(HeaderedNetworkResponse response) {
                try {
                    String responseString = new String(response.data, HttpHeaderParser.parseCharset(((NetworkResponse) response).headers, "UTF-8"));
                    Log.i(TAG, "bindThirdLogin onSuccess " + responseString);

                    JSONObject json = new JSONObject(responseString);
                    // A missing code becomes -1. Only 0, 3 and 5 have cases, so -1 or any other
                    // code ends without calling the bind listener.
                    int resultCode = json.optInt("code", -1);
                    switch (resultCode) {
                        case 0:
                            String userid = json.optString("userid", "");
                            String username = json.optString("username", "");
                            String from = json.optString("from", "");
                            String bindPhoneNumId = json.optString("bind_phoneid", "");
                            String bindPhoneNum = json.optString("bind_phone", "");
                            String imageUrl = json.optString("imageurl_big", "");
                            // The image URL is saved even when the required fields below are
                            // missing.
                            if (!TextUtils.isEmpty(imageUrl)) {
                                YDUserManager.getInstance(sContext).updateImageUrl(imageUrl);
                            }
                            // If any required field is empty, the method returns without calling
                            // the bind listener.
                            if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(username) || TextUtils.isEmpty(from)
                                    || TextUtils.isEmpty(bindPhoneNumId) || TextUtils.isEmpty(bindPhoneNum)) {
                                return;
                            }
                            YDUserManager.getInstance(sContext).updateBindInfo(bindPhoneNum, bindPhoneNumId);
                            // The name and id are overwritten unless a PHONE login is pending.
                            // With no login pending, params is null, so they are overwritten:
                            // after a finished QQ login, for example, the values from this
                            // response replace the stored ones.
                            if (YDLoginManager.getInstance(sContext).getParams() == null || (YDLoginManager.getInstance(sContext).getParams().getLoginType() != LoginType.PHONE)) {
                                YDUserManager.getInstance(sContext).updateUserNameAndId(username, userid);
                            }
                            YDLoginManager.getInstance(sContext).onBindThirdAccountLoginSuccess();
                            break;
                        case 3:
                            YDLoginManager.getInstance(sContext).onBindThirdAccountLoginFailure(resultCode, sContext.getString(R.string.third_login_to_set_pwd));
                            break;
                        case 5:
                            YDLoginManager.getInstance(sContext).onBindThirdAccountLoginFailure(resultCode, sContext.getString(R.string.third_login_to_bind_pwd));
                            break;
                    }
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    // Decoding and JSON errors are reported with the same -1 code and server-error
                    // text as network failures.
                    YDLoginManager.getInstance(sContext).onBindThirdAccountLoginFailure(-1, sContext.getString(R.string.third_login_server_error));
                }

            }

            @Override
            public void onError(LoginException e) {
                YDLoginManager.getInstance(sContext).onBindThirdAccountLoginFailure(-1, sContext.getString(R.string.third_login_server_error));
            }
        });
    }

    private void onBindThirdAccountLoginSuccess() {
        if (mBindThirdAccountListener != null) {
            mBindThirdAccountListener.onBindSuccess();
        }
    }

    /**
     * Public so callers outside this class can also report a bind failure; it does nothing when no
     * bind listener is set.
     */
    public void onBindThirdAccountLoginFailure(int code, String errorMessage) {
        if (mBindThirdAccountListener != null) {
            mBindThirdAccountListener.onBindFailure(code, errorMessage);
        }
    }

    public void cancelAllNetworkRequest() {
        VolleyManager.getInstance().cancelAll();
    }

    public void deliverSuccess(String response) {
        // The login listener gets the success response whether the profile refresh succeeds or
        // fails. References are released only inside these callbacks, so params stay set until the
        // profile update returns.
        YDProfileManager.getInstance(sContext).update(new NetworkListener<BaseProfile>() {
            @Override
            public void onSuccess(BaseProfile profile) {
                if (loginListener != null) {
                    loginListener.onSuccess(response);
                }
                releaseRefs();
            }

            @Override
            public void onError(LoginException e) {
                if (loginListener != null) {
                    loginListener.onSuccess(response);
                }
                releaseRefs();
            }
        });
    }

    /**
     * Releasing after notifying means the next login starts with cleared params, login object and
     * listener.
     */
    public void deliverError(LoginException loginException) {
        if (loginListener != null) {
            loginListener.onError(loginException);
        }
        releaseRefs();
    }

    /**
     * Ends the login without calling the listener at all.
     */
    public void deliverCancel() {
        releaseRefs();
    }

    /**
     * Does not release references, because deliverSuccess or deliverError is expected to follow.
     */
    public void deliverSSOComplete() {
        if (loginListener != null) {
            loginListener.onSSOComplete();
        }
    }

    /**
     * Leaves mBindThirdAccountListener untouched.
     */
    private void releaseRefs() {
        params = null;
        baseLogin = null;
        loginListener = null;
    }

    public void register() {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginConsts.URL_REG_163));
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(it);
    }

    public void forgetPwd() {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginConsts.URL_FORGET_163));
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(it);
    }

    /**
     * Sends the session cookie headers; on success the local bind info is cleared before the
     * caller's listener is notified.
     */
    public void unbindPhoneNum(final VolleyManager.ResponseCallback<String> listener) {
        VolleyManager.getInstance().requestString(new RequestSpec() {
            @Override
            public String getURL() {
                return LoginConsts.PHONE_UNBIND;
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDUserManager.getInstance(sContext).getCookieHeader();
            }

        }, new VolleyManager.ResponseCallback<String>() {
            @Override
            public void onError(VolleyError error) {
                Log.i(TAG, "unbindPhoneNum onError s " + error);
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onSuccess(String s) {
                // Empty strings mark the phone as no longer bound.
                YDUserManager.getInstance(sContext).updateBindInfo("", "");
                if (listener != null) {
                    listener.onSuccess(s);
                }
                Log.i(TAG, "unbindPhoneNum onSuccess s " + s);
            }


        });
    }

    /**
     * 登录回调监听
     */
    public interface LoginListener<T> {
        void onSuccess(T t);

        void onError(LoginException e);

        void onSSOComplete();
    }

    /**
     * 获取结果后的回调
     */
    public interface NetworkListener<T> {
        void onSuccess(T t);

        void onError(LoginException e);
    }

    /**
     * Cookie情况回调
     */
    public interface CookieListener {
        void onSuccess();

        void onFailureAndLoggedIn();

        void onFailure();
    }

    /**
     * 登录方式枚举
     */
    public enum LoginType {
        /**
         * Each name is the simple class name that login loads by reflection, so renaming one
         * breaks the lookup for that login type.
         */
        NETEASE("NetEaseLogin"),
        QQ("QQLogin"),
        WEIBO("WeiBoLogin"),
        WEIXIN("WeiXinLogin"),
        PHONE("PhoneLogin"),
        HUAWEI("HuaWeiLogin"),
        FACEBOOK("FacebookLogin"),
        GOOGLE("GoogleLogin"),
        PHONE_OVERSEAS("PhoneOverseasLogin");
        private String name;

        LoginType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Receives the outcome of bindThirdLogin after a bindPhoneNum login.
     */
    public interface OnBindThirdAccountListener {

        void onBindSuccess();

        void onBindFailure(int code, String errorMessage);
    }

    public interface OnPhoneNumIsSetPassword {
        void isSetPassword(boolean isSetPwd);
    }
}
