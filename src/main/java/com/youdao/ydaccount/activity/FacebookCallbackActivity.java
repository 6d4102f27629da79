/*
 * Runs a Facebook login with read permissions inside a short-lived activity and hands the outcome
 * to YDLoginManager. onCreate builds the result callback, logs out first when needed, registers
 * the callback under the SDK's login request code, and then calls performFaceBookLogin. The SDK's
 * answer comes back through onActivityResult to that callback. On success,
 * LoginLoader.getSSOLoginInfo exchanges the Facebook result for the string passed to
 * deliverSuccess. Every outcome finishes the activity, and a cancel reports nothing to
 * YDLoginManager.
 */
package com.youdao.ydaccount.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.n_2;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.login.YDLoginManager;

import java.util.ArrayList;
import java.util.Date;

import config.LoginSettings;

import t0.a_2;
import t0.g;
import t0.j_2;
import t0.k_2;
import t0.m_2;
import t0.o_2;

public class FacebookCallbackActivity extends Activity{

    private static final String TAG = "FacebookCallback";
    private Context appContext;
    private j_2 callbackManager;

    /**
     * Asks only for email and public_profile, and starts the login through a delegate that wraps
     * the given activity, so the SDK's result arrives in that activity's onActivityResult.
     */
    private void performFaceBookLogin(Activity activity){
        LoginManager loginManager = LoginManager.getInstance();
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        // Only read permissions may be requested here
        for (String permission : permissions) {
            // If a publish or manage permission is added to the list, this throws before any login
            // request is created.
            if (LoginManager.isPublishPermission(permission)) {
                throw new o_2("Cannot pass a publish or manage permission (" + permission
                        + ") to a request for read authorization");
            }
        }
        LoginClient.Request request = loginManager.createLoginRequest(permissions);
        loginManager.startLogin(new LoginManager.ActivityStartActivityDelegate(activity), request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback that onCreate registered under the login request code is found here; a code
        // with no instance entry falls through to the class-wide lookup below.
        CallbackManagerImpl.Callback callback =
                (CallbackManagerImpl.Callback) ((CallbackManagerImpl) callbackManager).a.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        } else {
            // Fall back to the callbacks registered for all instances
            Integer key = requestCode;
            CallbackManagerImpl.Callback staticCallback;
            // The class-wide map is a static shared by all instances, so it is read while holding
            // the CallbackManagerImpl class lock; a code found in neither map is ignored.
            synchronized (CallbackManagerImpl.class) {
                staticCallback = (CallbackManagerImpl.Callback) CallbackManagerImpl.b.get(key);
            }
            if (staticCallback != null) {
                staticCallback.onActivityResult(resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        m_2<LoginResult> callback = new m_2<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess");
                // SSO completion is signalled before the network exchange, so the manager hears of
                // it even if the exchange then fails.
                YDLoginManager.getInstance(appContext).deliverSSOComplete();
                // The fourth argument is empty here, where the Google flow passes a server auth
                // code; either listener outcome finishes the activity.
                LoginLoader.getSSOLoginInfo(FacebookCallbackActivity.this, LoginSettings.instance.keys.facebookLoginType, loginResult.a.w, "", new YDLoginManager.NetworkListener<String>(){

                    @Override
                    public void onSuccess(String cookie) {
                        YDLoginManager.getInstance(appContext).deliverSuccess(cookie);
                        FacebookCallbackActivity.this.finish();
                    }

                    @Override
                    public void onError(LoginException exception) {
                        YDLoginManager.getInstance(appContext).deliverError(exception);
                        FacebookCallbackActivity.this.finish();
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
                // A cancel only closes the activity; neither success nor error reaches
                // YDLoginManager.
                FacebookCallbackActivity.this.finish();
            }

            @Override
            public void onError(o_2 error) {
                Log.d(TAG, "facebook:onError " + error.toString());
                error.getMessage().contains("ERR_PROXY_CONNECTION_FAILED");
                // Only a k_2 error can trigger the logout below; every error, k_2 or not, is then
                // reported as UNKNOWN with the error's message.
                if(error instanceof k_2){
                    Date date = a_2.D;
                    // Drop the stale session after an authorization failure
                    if(g.a().c != null){
                        LoginManager.getInstance().logOut();
                    }
                }
                YDLoginManager.getInstance(appContext).deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN, error.getMessage()));
                FacebookCallbackActivity.this.finish();
            }
        };

        callbackManager = new CallbackManagerImpl();

        Date date = a_2.D;

        // Log out a previous Facebook session before logging in again
        if(g.a().c != null){

            LoginManager.getInstance().logOut();
        }
        LoginManager loginManager = LoginManager.getInstance();
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new o_2("Unexpected CallbackManager, please use the provided Factory.");
        }
        // The callback is registered under this code before performFaceBookLogin runs, so
        // onActivityResult can find it by the same code.
        int requestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        ((CallbackManagerImpl) callbackManager).a.put(requestCode, new n_2(loginManager, callback));
        performFaceBookLogin(this);
    }

}
