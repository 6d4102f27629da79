/*
 * Sends login requests through the shared VolleyManager and turns Volley failures into
 * LoginException values. init stores the context that header building later passes to
 * YDLoginManager, and sets up VolleyManager's application context and request config while no
 * application context is set. Both request methods build a RequestSpec whose headers start from
 * the Params additional headers and then add the per-call map. Results go to the caller's
 * NetworkListener, and each failure goes through getLoginException first.
 */
package com.youdao.ydaccount.internet;

import android.content.Context;

import com.youdao.ydaccount.internet.LoginException.ERROR_CODE;
import com.youdao.ydaccount.login.Params;
import com.youdao.ydaccount.login.YDLoginManager;

import app.volley.CallbackErrorListener;
import app.volley.HeaderedNetworkResponse;
import app.volley.ParamsRequest;
import app.volley.RequestConfig;
import app.volley.RequestSpec;
import app.volley.SuccessListener;
import app.volley.VolleyManager;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginVolley {
    /**
     * Set by init and read every time a request's headers are built; it stays null until init is
     * called.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
        // Volley is configured only while VolleyManager has no application context, so once it is
        // set, later init calls only replace sContext.
        if (VolleyManager.appContext == null) {
            // drop any previous manager before configuring a new one
            VolleyManager previous = VolleyManager.instance;
            if (previous != null) {
                previous.release();
                previous.requestQueue = null;
                VolleyManager.appContext = null;
                VolleyManager.instance = null;
            }
            // The application context is kept in the static field rather than the context passed
            // in, so a short-lived component is not held by it.
            VolleyManager.appContext = context.getApplicationContext();
            VolleyManager.config = null;
            RequestConfig.Builder builder = new RequestConfig.Builder();
            // Negative builder values are replaced with defaults: 30000 ms is a 30-second timeout
            // and 10485760 bytes is a 10 MiB cache.
            if (builder.timeoutMs < 0) {
                builder.timeoutMs = 30000;
            }
            if (builder.cacheSizeBytes < 0) {
                builder.cacheSizeBytes = 10485760;
            }
            VolleyManager.config = new RequestConfig(builder, null);
        }
    }

    /**
     * @param url
     * @param listener
     * @param additionalHeaders 会在getParams里面的additionalHeaders基础上添加头信息
     */
    public static void doStringRequest(String url,
                                       final Map<String, String> additionalHeaders,
                                       final YDLoginManager.NetworkListener<String> listener) {
        RequestSpec requestSpec = new RequestSpec() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The per-call map is added after the Params headers, so on a duplicate name the
                // per-call value wins, as with DICT-PC from LoginLoader.
                Map<String, String> headers = new HashMap<String, String>();
                //get params里面设置的添加进来
                Params params = YDLoginManager.getInstance(sContext).getParams();
                if (params != null && params.getAdditionalHeaders() != null) {
                    headers = params.getAdditionalHeaders();
                }
                //单例的接口添加进来
                if (additionalHeaders != null) {
                    headers.putAll(additionalHeaders);
                }
                return headers;
            }
        };

        final VolleyManager.ResponseCallback<String> callback = new VolleyManager.ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(getLoginException(error));
            }
        };
        // Only the body string reaches the listener here, so callers that need Set-Cookie headers
        // use doNetworkResponseRequest instead.
        VolleyManager.getInstance().requestString(requestSpec, callback);

    }

    /**
     * @param url
     * @param listener
     * @param additionalHeaders 会在getParams里面的additionalHeaders基础上添加头信息
     */
    public static void doNetworkResponseRequest(String url,
                                                final Map<String, String> additionalHeaders,
                                                final YDLoginManager.NetworkListener<HeaderedNetworkResponse> listener) {
        // The request is built by hand as a ParamsRequest so that the callback receives a
        // HeaderedNetworkResponse, whose headers LoginLoader reads for cookies and charset.
        VolleyManager volleyManager = VolleyManager.getInstance();
        RequestSpec requestSpec = new RequestSpec() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                //get params里面设置的添加进来
                Params params = YDLoginManager.getInstance(sContext).getParams();
                if (params != null && params.getAdditionalHeaders() != null) {
                    headers = params.getAdditionalHeaders();
                }
                //单例的接口添加进来
                if (additionalHeaders != null) {
                    headers.putAll(additionalHeaders);
                }
                return headers;
            }
        };

        final VolleyManager.ResponseCallback<HeaderedNetworkResponse> callback = new VolleyManager.ResponseCallback<HeaderedNetworkResponse>() {
            @Override
            public void onSuccess(HeaderedNetworkResponse result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(getLoginException(error));
            }
        };

        // Method and URL are read from the spec when the request is built, and the same spec is
        // passed both to the request and to addRequest.
        volleyManager.addRequest(requestSpec, new ParamsRequest(volleyManager, requestSpec.getMethod(), requestSpec.getURL(),
                new SuccessListener(volleyManager, callback), new CallbackErrorListener(volleyManager, callback), requestSpec));


    }

    /**
     * TimeoutError maps to TIMEOUT_ERROR and NoConnectionError to NETWORK_ERROR.
     * ServerError maps to SERVER_ERROR_1 with the raw response, refined by tpcode.
     * Anything else maps to UNKNOWN with the error message.
     */
    public static LoginException getLoginException(VolleyError error) {
        LoginException loginException;
        if (error instanceof TimeoutError) {
            loginException = new LoginException(ERROR_CODE.TIMEOUT_ERROR);

        } else if (error instanceof NoConnectionError) {
            //error是NoConnectionError代表网络连接失败，与服务器没有连接上
            loginException = new LoginException(ERROR_CODE.NETWORK_ERROR);
        } else if (error instanceof ServerError) {

            //解析服务器返回的tpcode
            NetworkResponse response = error.networkResponse;
            // SERVER_ERROR_1 with the raw response stays the result when the response is null, the
            // body is not JSON, or tpcode matches neither prefix; the replacement exceptions do
            // not carry the response.
            loginException = new LoginException(ERROR_CODE.SERVER_ERROR_1, response);
            try {
                if (response != null) {
                    String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    JSONObject json = new JSONObject(result);
                    String tpCode = json.optString("tpcode");
                    // Matching is by prefix against each enum constant's string form, with the
                    // PASSWORD_ERROR check first, so a tpcode that starts with both gives
                    // PASSWORD_ERROR.
                    if (tpCode.startsWith(ERROR_CODE.PASSWORD_ERROR.toString())) {
                        loginException = new LoginException(ERROR_CODE.PASSWORD_ERROR);
                    } else if (tpCode.startsWith(ERROR_CODE.USER_NOT_EXIST.toString())) {
                        loginException = new LoginException(ERROR_CODE.USER_NOT_EXIST);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                //解析错误
            }

        } else {
            //未知错误
            loginException = new LoginException(ERROR_CODE.UNKNOWN, error.getMessage());
        }
        return loginException;
    }

}
