/*
 * Runs the account network calls and turns their replies into stored login state. refreshCookie,
 * getSSOLoginInfo and getAccessToken each send a request through LoginVolley and decode the body
 * with the charset from the response headers. They read user fields from the JSON and pull the
 * DICT_SESS and DICT_LOGIN cookies out of Set-Cookie headers with parseSetCookie. When the
 * required values are present, they write them into the YDUserManager singleton and call the
 * caller's listener; otherwise they report a LoginException with UNKNOWN. getPCAndPCI only parses
 * its reply and stores nothing, and network failures from LoginVolley are passed on unchanged.
 */
package com.youdao.ydaccount.internet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;


import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.LoginException.ERROR_CODE;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;

import app.volley.HeaderedNetworkResponse;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import config.LoginTypeConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginLoader {

    private static final String TAG = "LoginLoader";

    /**
     * 刷新cookie
     *
     * @param finalCallback
     * @param dictPc
     */
    public static void refreshCookie(final Context context, String dictPc,
                                     final YDLoginManager.NetworkListener<String> finalCallback) {
        // The caller's dictPc goes out as the DICT-PC request header, and LoginVolley adds it
        // after any Params headers, so it replaces a Params value with the same name.
        Map<String, String> headerValueMap = new HashMap<>(Collections.singletonMap("DICT-PC", dictPc));
        LoginVolley.doNetworkResponseRequest(LoginConsts.CQ_URL, headerValueMap, new YDLoginManager.NetworkListener<HeaderedNetworkResponse>() {
            @Override
            public void onSuccess(HeaderedNetworkResponse response) {
                try {
                    // The cast selects NetworkResponse's map of headers for the charset lookup,
                    // falling back to UTF-8 when none is named, while the uncast response.headers
                    // is the Header array that parseSetCookie scans below.
                    String result = new String(response.data, HttpHeaderParser.parseCharset(((NetworkResponse) response).headers, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(result);
                    // A body that is not JSON has already thrown at the line above and ends in the
                    // catch; a JSON body without the text login anywhere is reported as UNKNOWN
                    // before any stored state changes.
                    if (!result.contains("login")) {
                        finalCallback.onError(new LoginException(ERROR_CODE.UNKNOWN));
                        return;
                    }
                    boolean login = jsonObject.optBoolean("login");

                    // A false or missing login flag clears the stored user, then control leaves
                    // the try and reaches the UNKNOWN error at the end, so onSuccess is never
                    // called in that case.
                    if (!login) {
                        YDUserManager.getInstance(context).clear();

                    } else {
                        // yduserid and imageurl_big default to null when absent, while the other
                        // fields default to an empty string.
                        String yduserid = jsonObject.optString("yduserid", null);
                        String username = jsonObject.optString("username");
                        String userid = jsonObject.optString("userid");
                        String imageurlBig = jsonObject.optString("imageurl_big", null);
                        String from = jsonObject.optString("from");

                        String sesscookie = parseSetCookie(response.headers, "DICT_SESS");
                        String logincookie = parseSetCookie(response.headers, "DICT_LOGIN");
                        // Only DICT_LOGIN decides success here; DICT_SESS may be null and is
                        // stored as it is, and the stored DICT-PC is the caller's dictPc, not a
                        // value from the reply.
                        if (!TextUtils.isEmpty(logincookie)) {
                            YDUserManager.getInstance(context).update(yduserid, username, userid, dictPc,
                                    sesscookie, logincookie, from, imageurlBig);
                            finalCallback.onSuccess(result);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a logged-out reply, a missing DICT_LOGIN cookie, or any exception
                // while decoding or parsing.
                finalCallback.onError(new LoginException(ERROR_CODE.UNKNOWN));
            }

            @Override
            public void onError(LoginException e) {
                finalCallback.onError(e);
            }
        });

    }


    /**
     * sso登录
     *
     * @param context
     * @param ou_source
     * @param semiSkey
     * @param ssoToken
     * @param finalCallback
     */
    public static void getSSOLoginInfo(final Context context, final String ou_source, final String semiSkey, final String ssoToken,
                                       YDLoginManager.NetworkListener<String> finalCallback) {
        LoginTypeConfig loginTypeConfig = LoginTypeConfig.instance;
        String url;

        if (TextUtils.equals(ou_source, null)) {
            url = String.format(LoginConsts.SSO_WX_LOGIN_URL, null, semiSkey, ssoToken) + CommonInfo.getInstance();

        } else if (TextUtils.equals(ou_source, null)) {
            url = String.format(LoginConsts.SSO_HUAWEI_LOGIN_URL, null, semiSkey, ssoToken);
        } else if (TextUtils.equals(ou_source, loginTypeConfig.types.google)) {
            url = String.format(LoginConsts.GOOGLE_LOGIN_URL, loginTypeConfig.types.google, semiSkey, ssoToken);
        } else if (TextUtils.equals(ou_source, loginTypeConfig.types.facebook)) {
            // The Facebook and overseas-phone templates take only the source and semiSkey, so
            // ssoToken is not part of those URLs.
            url = String.format(LoginConsts.FACEBOOK_LOGIN_URL, loginTypeConfig.types.facebook, semiSkey);
        }else if (TextUtils.equals(ou_source, loginTypeConfig.types.phoneOverseas)) {
            url = String.format(LoginConsts.PHONE_OVERSEAS_LOGIN_URL, loginTypeConfig.types.phoneOverseas, semiSkey);
        } else {
            // Any source not matched above uses the generic SSO template with ou_source itself as
            // the first argument, then the common info is appended.
            url = String.format(LoginConsts.SSO_HTTP_LOGIN_URL, ou_source, semiSkey, ssoToken) + CommonInfo.getInstance();
        }
        Log.i(TAG, "getSSOLoginInfo cf=7 url is " + url);
        // The request carries the cookie header already stored in YDUserManager, and the reply's
        // cookies then replace the stored ones on success.
        LoginVolley.doNetworkResponseRequest(url, YDUserManager.getInstance(context).getCookieHeader(), new YDLoginManager.NetworkListener<HeaderedNetworkResponse>() {
            @Override
            public void onSuccess(HeaderedNetworkResponse response) {
                try {
                    String result = new String(response.data, HttpHeaderParser.parseCharset(((NetworkResponse) response).headers, "UTF-8"));
                    Log.i(TAG, "LoginLoader getSSOLoginInfo cf=7 " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String yduserid = jsonObject.optString("yduserid", null);
                    String username = jsonObject.optString("username");
                    String userid = jsonObject.optString("userid");
                    // Unlike refreshCookie and getAccessToken, the DICT-PC value stored here comes
                    // from the JSON body rather than from a caller argument.
                    String dictPc = jsonObject.optString("DICT-PC");

                    String imageurlBig = jsonObject.optString("imageurl_big", null);

                    String from = jsonObject.optString("from");

                    String dictSess = parseSetCookie(response.headers, "DICT_SESS");
                    String dictLogin = parseSetCookie(response.headers, "DICT_LOGIN");
                    String bindPhone = jsonObject.optString("bind_phone", "");
                    String bindPhoneId = jsonObject.optString("bind_phoneid", "");

                    boolean ursPhoneNew = jsonObject.optBoolean("urs_phone_new", false);
                    // The new-phone flag is written only for the urs-phone source and only when it
                    // is true, so a false reply never resets a flag that is already stored.
                    if (ou_source.equals("urs-phone") && ursPhoneNew) {
                        YDUserManager.getInstance(context).setUrsPhoneNew(ursPhoneNew);
                    }


                    // Bind info is stored whenever both phone values are non-empty, even if the
                    // login check that follows then fails.
                    if (!TextUtils.isEmpty(bindPhone) && !TextUtils.isEmpty(bindPhoneId)) {
                        YDUserManager.getInstance(context).updateBindInfo(bindPhone, bindPhoneId);
                    }

                    // Stored login state is overwritten only when all five values are non-empty
                    // and the current session is not a phone login. Otherwise UNKNOWN is reported.
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(dictPc) && !TextUtils.isEmpty(dictSess) && !TextUtils.isEmpty(dictLogin) &&
                            !(YDLoginManager.getInstance(context).isLogin() && YDLoginManager.getInstance(context).getParams().getLoginType() == YDLoginManager.LoginType.PHONE)) {
                        YDUserManager.getInstance(context).update(yduserid, username, userid, dictPc, dictSess, dictLogin, from, imageurlBig);
                        YDUserManager.getInstance(context).updateLoginFromType(ou_source);
                        // The listener's onSuccess returns before updateLoginTokenInfo runs, so
                        // the token info for ou_source is updated after the caller has been
                        // notified.
                        finalCallback.onSuccess(result);
                        YDUserManager.getInstance(context).updateLoginTokenInfo(ou_source);
                    } else {
                        finalCallback.onError(new LoginException(ERROR_CODE.UNKNOWN));
                    }
                    // The bind step runs after either branch above, including after onError,
                    // whenever the params ask for account binding; an exception earlier in the try
                    // skips it.
                    if (YDLoginManager.getInstance(context).getParams().isBindAccount()) {
                        YDLoginManager.getInstance(context).bindThirdLogin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions thrown by the listener or the manager calls inside the try also
                    // land here, so a listener that throws in onSuccess is then called again
                    // through onError.
                    finalCallback.onError(new LoginException(ERROR_CODE.UNKNOWN));

                }
            }

            @Override
            public void onError(LoginException e) {
                Log.i(TAG, "LoginLoader getSSOLoginInfo cf=7 onError " + e.toString());
                finalCallback.onError(e);
            }
        });

    }

    /**
     * 获取AT
     *
     * @param context
     * @param account
     * @param dictPc        cookie
     * @param finalCallback
     */
    public static void getAccessToken(final Context context, final String account, final String dictPc,
                                      final YDLoginManager.NetworkListener<String> finalCallback) {

        // As in refreshCookie, the caller's dictPc is sent as the DICT-PC header, and that same
        // value, not one from the reply, is the one stored.
        Map<String, String> headerValueMap = new HashMap<>(Collections.singletonMap("DICT-PC", dictPc));
        LoginVolley.doNetworkResponseRequest(LoginConsts.CQ_URL, headerValueMap, new YDLoginManager.NetworkListener<HeaderedNetworkResponse>() {
            @Override
            public void onSuccess(HeaderedNetworkResponse response) {
                try {
                    String result = new String(response.data, HttpHeaderParser.parseCharset(((NetworkResponse) response).headers, "UTF-8"));
                    Log.i(TAG, "thirdPart web login getAccessToken " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String username = jsonObject.optString("username");
                    String userid = jsonObject.optString("userid");
                    String yduserid = jsonObject.optString("yduserid", null);

                    String imageurlBig = jsonObject.optString("imageurl_big", null);

                    String sesscookie = parseSetCookie(response.headers, "DICT_SESS");
                    String logincookie = parseSetCookie(response.headers, "DICT_LOGIN");

                    String bindPhone = jsonObject.optString("bind_phone", "");
                    String bindPhoneId = jsonObject.optString("bind_phoneid", "");
                    if (!TextUtils.isEmpty(bindPhone) && !TextUtils.isEmpty(bindPhoneId)) {
                        YDUserManager.getInstance(context).updateBindInfo(bindPhone, bindPhoneId);
                    }

                    // In normal mode the full state is stored, with account as the login source.
                    // In bind mode only the session cookie is stored and the bind step is started.
                    // If any required value is empty, UNKNOWN is reported.
                    if (!YDLoginManager.getInstance(context).getParams().isBindAccount() && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(dictPc) && !TextUtils.isEmpty(sesscookie) && !TextUtils.isEmpty(logincookie)) {
                        // account is stored both as the from value and as the login source type.
                        YDUserManager.getInstance(context).update(yduserid, username, userid, dictPc, sesscookie, logincookie, account, imageurlBig);
                        YDUserManager.getInstance(context).updateLoginFromType(account);
                        finalCallback.onSuccess(result);
                    } else if (YDLoginManager.getInstance(context).getParams().isBindAccount() && !TextUtils.isEmpty(username) &&
                            !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(dictPc) && !TextUtils.isEmpty(sesscookie) && !TextUtils.isEmpty(logincookie)) {
                        //绑定dict_sess
                        YDUserManager.getInstance(context).updateBindCookie(sesscookie);
                        // In bind mode the full user record is not written; only DICT_SESS is
                        // saved before the bind step, and onSuccess follows once bindThirdLogin
                        // returns.
                        YDLoginManager.getInstance(context).bindThirdLogin();
                        finalCallback.onSuccess(result);
                    } else {
                        finalCallback.onError(new LoginException(ERROR_CODE.UNKNOWN));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finalCallback.onError(new LoginException(ERROR_CODE.UNKNOWN));
                }
            }

            @Override
            public void onError(LoginException e) {
                finalCallback.onError(e);
            }
        });

    }

    /**
     * Fetches a JSON object for a third-party access token without touching stored state; the body
     * reaches the listener already parsed, and a body that is not valid JSON becomes UNKNOWN.
     */
    public static void getPCAndPCI(String thirdType, String access_token,
                                   final YDLoginManager.NetworkListener<JSONObject> finalCallback) {
        // RP_URL takes thirdType first and access_token second, and the common info is appended
        // after formatting.
        String url = String.format(LoginConsts.RP_URL, thirdType, access_token) + CommonInfo.getInstance();
        // Passing null adds no per-call headers, so only the Params headers go out.
        LoginVolley.doStringRequest(url, null, new YDLoginManager.NetworkListener<String>() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    finalCallback.onSuccess(jsonObject);
                } catch (JSONException e) {
                    finalCallback.onError(new LoginException(ERROR_CODE.UNKNOWN));
                }
            }

            @Override
            public void onError(LoginException e) {
                finalCallback.onError(e);
            }
        });
    }


    /**
     * 得到cookie
     *
     * @param headers
     * @param cookieName
     * @return
     */
    public static String parseSetCookie(Header[] headers, String cookieName) {
        // Checks each header whose name is Set-Cookie in any letter case, splits its value on
        // semicolons and returns the value part of the first trimmed piece that starts with
        // cookieName; for example, DICT_SESS=abc; Path=/ gives abc, and null is returned when no
        // header holds the cookie.
        for (Header header : headers) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                String value = header.getValue();
                String[] values = value.split(";");
                for (String s : values) {
                    s = s.trim();
                    if (s.startsWith(cookieName)) {
                        // A matching piece with no '=' gives indexOf -1, so substring(0) returns
                        // the whole piece.
                        return s.substring(s.indexOf("=") + 1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 将map类型的请求头信息转为Header[]类型
     *
     * @param map
     * @return
     */
    public static Header[] convertHeaders(Map<String, String> map) {
        // Builds one BasicHeader per entry in the map's iteration order; an empty map gives an
        // empty array.
        Header[] headers = new Header[map.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            headers[i] = new BasicHeader(entry.getKey(), entry.getValue());
            i++;
        }
        return headers;
    }

}
