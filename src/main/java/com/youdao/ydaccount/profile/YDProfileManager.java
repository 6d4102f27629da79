/*
 * Fetches the signed-in user's profile from the profile service, keeps it in memory and caches it
 * as JSON in preferences. The single instance loads the cached copy when it is first built. update
 * checks for a session, then runs two chained requests: a batch request for the option fields,
 * whose result replaces the in-memory profile, and then a nickname request that fills in the
 * nickname, reports to the listener and saves the cache. Both requests send the account's Cookie
 * header from YDUserManager, and each retries a database error code a bounded number of times
 * before reporting PROFILE_ERROR.
 */
package com.youdao.ydaccount.profile;

import android.content.Context;

import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydaccount.utils.JsonUtil;
import com.youdao.ydaccount.utils.LoginPrefUtil;

import app.volley.RequestSpec;
import app.volley.VolleyManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YDProfileManager {

    private Context context;

    private volatile static YDProfileManager manager;

    private BaseProfile profile;

    /**
     * Keeps the application context, so the singleton does not hold on to an Activity. profile may
     * still be null after loading, which is why the nickname step and getProfile both check it.
     */
    private YDProfileManager(Context context) {
        this.context = context.getApplicationContext();
        LoginPrefUtil.init(this.context);
        String profileJson = LoginPrefUtil.getString("com.youdao.account_profile", null);
        this.profile = JsonUtil.getObj(profileJson, BaseProfile.class);
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads from each building one.
     * The context matters only on the first call.
     */
    public static YDProfileManager getInstance(Context context) {
        if (manager == null) {
            synchronized (YDProfileManager.class) {
                if (manager == null) {
                    manager = new YDProfileManager(context);
                }
            }
        }
        return manager;
    }

    public static final String URL_PROFILE_PREFIX = "https://api.example/profile";
    public static final String URL_PROFILE_BATCH = URL_PROFILE_PREFIX + "/batch/get";
    public static final String URL_PROFILE_NICKNAME = URL_PROFILE_PREFIX + "/nickname/my";

    public static final String GENDER = "option_gender";
    public static final String BIRTHYEAR = "option_birthyear";
    public static final String BIRTHMONTH = "option_birthmonth";
    public static final String BIRTHDAY = "option_birthday";
    public static final String EDUCATION = "option_education";
    public static final String SCHOOL = "option_school";
    public static final String OCCUPATION = "option_occupation";
    public static final String INTRODUCTION = "option_introduction";
    public static final String AVATAR_URL = "option_avatar";
    public static final String PROVINCE = "option_province";
    public static final String LV1_CITY = "option_lv1city";
    public static final String FOCUS = "option_focus";
    public static final String NICKNAME = "nickname";

    public static final String BATCH_KEY_USERID = "userid";
    public static final String BATCH_KEY_CONTENT = "content";

    public static final String HTTP_KEY_ERROR = "error";
    public static final String HTTP_KEY_VALUE = "values";

    /**
     * Codes read from the error field of the response body: 0 means success, and 101 is the only
     * code that is retried.
     */
    public static final int HTTP_SUCCESS = 0;
    public static final int HTTP_DATABASE_ERROR = 101;
    /**
     * Attempts start at 1 and a retry needs attempt <= 2, so each request is sent at most three
     * times: attempts 1 and 2 may retry, attempt 3 cannot.
     */
    public static final int HTTP_RETRY_TIMES = 2;

    /**
     * Maps gender codes to display labels for BaseProfile.getGender.
     */
    public static final Map<String, String> GENDER_MAP = new HashMap<String, String>() {{
        put("1", "男");
        put("2", "女");
    }};

    /**
     * Maps education codes "1" to "8" to display labels for BaseProfile.getEducation.
     */
    public static final Map<String, String> EDUCATION_MAP = new HashMap<String, String>() {{
        put("1", "小学");
        put("2", "初中");
        put("3", "高中");
        put("4", "专科");
        put("5", "本科");
        put("6", "硕士");
        put("7", "博士");
        put("8", "博士后");
    }};

    /**
     * attempt is the 1-based attempt number. Only error 101 is retried; any other failure reports
     * PROFILE_ERROR to the listener.
     */
    private void updateProfile(final int attempt, final YDLoginManager.NetworkListener<BaseProfile> listener) {

        RequestSpec spec = new RequestSpec() {
            @Override
            public String getURL() {
                return URL_PROFILE_BATCH;
            }

            @Override
            public Map<String, String> getParams() {
                // Asks for all twelve option keys in one call. The nickname is not part of this
                // batch; updateNickname fetches it.
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(GENDER);
                jsonArray.put(BIRTHYEAR);
                jsonArray.put(BIRTHMONTH);
                jsonArray.put(BIRTHDAY);
                jsonArray.put(EDUCATION);
                jsonArray.put(SCHOOL);
                jsonArray.put(OCCUPATION);
                jsonArray.put(INTRODUCTION);
                jsonArray.put(AVATAR_URL);
                jsonArray.put(PROVINCE);
                jsonArray.put(LV1_CITY);
                jsonArray.put(FOCUS);
                Map<String, String> params = new HashMap<>();
                // The user id is read from YDUserManager each time getParams runs, not captured
                // when updateProfile is called.
                params.put(BATCH_KEY_USERID, YDUserManager.getInstance(context).getUserId());
                params.put(BATCH_KEY_CONTENT, jsonArray.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDUserManager.getInstance(context).getCookieHeader();
            }

            @Override
            public int getMethod() {
                return Request.Method.POST;
            }

        };

        VolleyManager.getInstance().requestString(spec, new VolleyManager.ResponseCallback<String>() {
            @Override
            public void onError(VolleyError errorResult) {
                listener.onError(new LoginException(LoginException.ERROR_CODE.PROFILE_ERROR));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A body with no error field counts as 101, so it is retried like a database
                    // error.
                    int result = jsonObject.optInt(HTTP_KEY_ERROR, HTTP_DATABASE_ERROR);
                    if (result == HTTP_SUCCESS) {
                        // The parsed result replaces the previous profile before the nickname
                        // step. If that step then fails, memory holds the new profile while the
                        // cache still holds the old one.
                        profile = JsonUtil.getObj(jsonObject.optString(HTTP_KEY_VALUE), BaseProfile.class);
                        // The nickname step starts its own attempt count at 1, however many batch
                        // attempts were used.
                        updateNickname(1, listener);
                    } else if (result == HTTP_DATABASE_ERROR && attempt <= HTTP_RETRY_TIMES) {
                        // Retries pass along the same listener, so the caller gets exactly one
                        // onSuccess or onError for the whole chain.
                        updateProfile(attempt + 1, listener);
                    } else {
                        listener.onError(new LoginException(LoginException.ERROR_CODE.PROFILE_ERROR));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(new LoginException(LoginException.ERROR_CODE.PROFILE_ERROR));
                }
            }
        });
    }

    private void updateNickname(final int attempt, final YDLoginManager.NetworkListener<BaseProfile> listener) {

        RequestSpec spec = new RequestSpec() {
            @Override
            public String getURL() {
                return URL_PROFILE_NICKNAME;
            }

            @Override
            public Map<String, String> getHeaders() {
                return YDUserManager.getInstance(context).getCookieHeader();
            }
        };

        VolleyManager.getInstance().requestString(spec, new VolleyManager.ResponseCallback<String>() {
            @Override
            public void onError(VolleyError errorResult) {
                listener.onError(new LoginException(LoginException.ERROR_CODE.PROFILE_ERROR));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.optInt(HTTP_KEY_ERROR, HTTP_DATABASE_ERROR);
                    if (result == HTTP_SUCCESS) {
                        // profile is null here if JsonUtil produced no object from the batch
                        // values or the cache. That case is reported as an error rather than
                        // creating an empty profile.
                        if (profile != null) {
                            profile.setNickname(jsonObject.optString(NICKNAME));
                            // The listener is notified before the profile is written to
                            // preferences.
                            listener.onSuccess(profile);
                            saveProfile();
                        } else {
                            listener.onError(new LoginException(LoginException.ERROR_CODE.PROFILE_ERROR));
                        }
                    } else if (result == HTTP_DATABASE_ERROR && attempt <= HTTP_RETRY_TIMES) {
                        updateNickname(attempt + 1, listener);
                    } else {
                        listener.onError(new LoginException(LoginException.ERROR_CODE.PROFILE_ERROR));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(new LoginException(LoginException.ERROR_CODE.PROFILE_ERROR));
                }
            }
        });
    }

    /**
     * With no profile, nothing is written and any earlier cache stays in place.
     */
    private void saveProfile() {
        if (profile == null) {
            return;
        }
        String profileJson = JsonUtil.getString(profile, BaseProfile.class);
        LoginPrefUtil.putString("com.youdao.account_profile", profileJson);
    }

    /**
     * Never returns null: a missing profile is replaced by an empty one, kept in memory but not
     * saved until a later update succeeds.
     */
    public BaseProfile getProfile() {
        if (profile == null) {
            profile = new BaseProfile();
        }
        return profile;
    }

    /**
     * Requires a session. Without one the listener gets PROFILE_ERROR at once and no request is
     * sent.
     */
    public void update(final YDLoginManager.NetworkListener<BaseProfile> listener) {
        if (!YDLoginManager.getInstance(context).isLogin()) {
            listener.onError(new LoginException(LoginException.ERROR_CODE.PROFILE_ERROR));
            return;
        }
        updateProfile(1, listener);
    }

    /**
     * Drops both the in-memory profile and the cached copy, so the next getProfile returns a fresh
     * empty profile.
     */
    public void clear() {
        profile = null;
        LoginPrefUtil.remove("com.youdao.account_profile");
    }
}
