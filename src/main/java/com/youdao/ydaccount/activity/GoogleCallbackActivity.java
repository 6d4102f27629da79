/*
 * Runs a Google sign-in that asks for an ID token, a server auth code and the email.
 * LoginLoader.getSSOLoginInfo then exchanges the account for a login result, which goes to
 * YDLoginManager. onCreate calls performGoogleLogin, which signs out of any earlier Google sign-in
 * and only then launches the sign-in intent. onActivityResult checks the request code and passes
 * the account to handleAuthWithGoogle. Every sign-in result, success or failure, ends by finishing
 * the activity.
 */
package com.youdao.ydaccount.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.login.YDLoginManager;

import config.LoginSettings;

public class GoogleCallbackActivity extends Activity {

    private static final String TAG = "GoogleCallbackActivity";
    /**
     * Private request code that onActivityResult matches; results carrying any other code are
     * ignored.
     */
    private static final int REQUEST_START_GOOGLE_LOGIN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    private Context appContext;

    /**
     * Reports SSO completion first, then sends the account's ID token and server auth code; the
     * listener forwards the outcome and finishes.
     */
    private void handleAuthWithGoogle(GoogleSignInAccount account) {
        YDLoginManager.getInstance(appContext).deliverSSOComplete();
        LoginLoader.getSSOLoginInfo(this, LoginSettings.instance.keys.googleLoginType, account.getIdToken(), account.getServerAuthCode(), new YDLoginManager.NetworkListener<String>(){

            @Override
            public void onSuccess(String cookie) {
                YDLoginManager.getInstance(appContext).deliverSuccess(cookie);
                GoogleCallbackActivity.this.finish();
            }

            @Override
            public void onError(LoginException exception) {
                YDLoginManager.getInstance(appContext).deliverError(exception);
                GoogleCallbackActivity.this.finish();
            }
        });
    }

    /**
     * The ID token and the server auth code are asked for the same client id.
     */
    private void performGoogleLogin() {
        LoginSettings settings = LoginSettings.instance;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(settings.keys.googleServerClientId)
                .requestServerAuthCode(settings.keys.googleServerClientId)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // onComplete runs whether sign-out succeeds or fails, so sign-in starts either way; the
        // listener is scoped to this activity and is dropped if the activity stops first.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>(){

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        signIn();
                    }
                });
    }

    private void signIn() {
        // The sign-in UI's answer returns to onActivityResult under REQUEST_START_GOOGLE_LOGIN.
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_START_GOOGLE_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the sign-in Intent in signIn()
        if (requestCode == REQUEST_START_GOOGLE_LOGIN) {
            // With no result intent, the activity closes without reporting an error to
            // YDLoginManager.
            if(data == null){

                finish();
                return;
            }

            // Success needs a successful status and an account; every failure comes back as
            // ApiException.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                handleAuthWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
                // A failure is reported as UNKNOWN, carrying the exception's message.
                YDLoginManager.getInstance(appContext).deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN, e.getMessage()));
                Log.w(TAG, "Google sign in failed", e);
                finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        performGoogleLogin();
    }
}
