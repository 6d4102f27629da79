/*
 * Logs in through a third-party provider's web page in a WebView and reports the result to
 * YDLoginManager. The steps run in order. getPCAndPCI fetches pc and pci and loads the login page
 * built from pci. When the success page finishes loading, getLoginInfoWithPC sends pc to the poll
 * URL and keeps DICT-PC. getAccessToken exchanges that value for the string passed to
 * deliverSuccess. Each step stores fields that the next one reads, and every failure goes through
 * deliverError.
 */
package com.youdao.ydaccount.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.ydaccount.R;
import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.CommonInfo;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.internet.LoginVolley;
import com.youdao.ydaccount.login.YDLoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyWebLoginActivity extends Activity {

    /**
     * Intent extra that names the provider type; without it, thirdType stays null for every later
     * request.
     */
    public static final String KEY_THIRD_PARTY_TYPE = "com.youdao.ydaccount.third.party.type.key";

    /**
     * Holds this activity so the anonymous listeners, where this refers to the listener, can pass
     * the activity to YDLoginManager and LoginLoader.
     */
    private Activity mActivity;

    private WebView webView;

    private String thirdType;

    /**
     * Set by getPCAndPCI; pc is sent again when polling, while pci only goes into the login URL.
     */
    private String pc;

    private String pci;

    /**
     * Value of DICT-PC from the poll response, which getAccessToken passes on.
     */
    private String persistCookie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.thirdpartylogin_layout);
        thirdType = getIntent().getStringExtra(KEY_THIRD_PARTY_TYPE);
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only an exact match on the success page URL starts polling; any other finished
                // page, including that URL with a query string added, is ignored.
                if (url.equals("http://dict.example/weibo2dict-success.html")) {
                    getLoginInfoWithPC();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView and returns true, so navigation never
                // leaves the activity.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Certificate errors are never accepted
            }
        });
        getPCAndPCI();
    }

    private void getPCAndPCI() {
        LoginLoader.getPCAndPCI(thirdType, "", new YDLoginManager.NetworkListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    pc = result.getString("pc");
                    pci = result.getString("pci");
                    // Both values are needed. A missing key throws JSONException and an empty
                    // value skips the load, and either case ends in the UNKNOWN error below.
                    if (!TextUtils.isEmpty(pc) && !TextUtils.isEmpty(pci)) {
                        String loginUrl = String.format(LoginConsts.LOGIN_URL, thirdType, pci);
                        webView.loadUrl(loginUrl);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
            }

            @Override
            public void onError(LoginException exception) {
                deliverError(exception);
            }
        });
    }

    private void getLoginInfoWithPC() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pc", pc);
        // The poll URL is POLL_URL filled with the provider type, with the string form of
        // CommonInfo.getInstance() appended.
        String url = String.format(LoginConsts.POLL_URL, thirdType) + CommonInfo.getInstance();
        LoginVolley.doStringRequest(url, params, new YDLoginManager.NetworkListener<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject loginInfo = new JSONObject(result);
                    persistCookie = loginInfo.getString("DICT-PC");
                    // An empty DICT-PC or unparsable JSON falls through to an UNKNOWN error.
                    if (!TextUtils.isEmpty(persistCookie)) {
                        getAccessToken();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
            }

            @Override
            public void onError(LoginException exception) {
                deliverError(exception);
            }
        });
    }

    private void getAccessToken() {
        LoginLoader.getAccessToken(mActivity, thirdType, persistCookie,  new YDLoginManager.NetworkListener<String>() {

            @Override
            public void onSuccess(String result) {
                // The result string from LoginLoader is passed on unchanged before the activity
                // closes.
                YDLoginManager.getInstance(mActivity).deliverSuccess(result);
                finish();
            }

            @Override
            public void onError(LoginException exception) {
                deliverError(exception);
            }
        });
    }

    /**
     * Shared exit for every failure in the chain: the error reaches YDLoginManager, then the
     * activity closes.
     */
    private void deliverError(LoginException exception) {
        YDLoginManager.getInstance(mActivity).deliverError(exception);
        finish();
    }
}
