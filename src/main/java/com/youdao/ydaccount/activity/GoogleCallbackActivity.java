package com.youdao.ydaccount.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.login.YDLoginManager;

import config.LoginSettings;

import l3.a_2;
import l3.c_2;

import m3.n_2;

/**
 * Runs a Google sign-in that asks for an ID token and a server auth code, hands the account to
 * getSSOLoginInfo, and finishes on every outcome.
 */
public class GoogleCallbackActivity extends Activity {

    private static final String TAG = "GoogleCallbackActivity";
    private static final int REQUEST_START_GOOGLE_LOGIN = 9001;
    private a_2 mGoogleSignInClient;
    private Context appContext;

    /**
     * SSO completion is delivered before the server exchange, so listeners get it even when the
     * exchange later fails.
     */
    private void handleAuthWithGoogle(GoogleSignInAccount account) {
        YDLoginManager.getInstance(appContext).deliverSSOComplete();
        LoginLoader.getSSOLoginInfo(this, LoginSettings.instance.keys.googleLoginType, account.y, account.u, new YDLoginManager.NetworkListener<String>(){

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
     * The ID token and the server auth code must use the same client id. Each precondition fails
     * if builder.e already holds a different one.
     */
    private void performGoogleLogin() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.D);
        LoginSettings settings = LoginSettings.instance;
        // Request an ID token
        String idTokenClientId = settings.keys.googleServerClientId;
        builder.d = true;
        // Fails when the configured googleServerClientId is null or empty.
        Preconditions.checkNotEmpty(idTokenClientId);
        String currentClientId = builder.e;
        Preconditions.a("two different server client ids provided", currentClientId == null || currentClientId.equals(idTokenClientId));
        builder.e = idTokenClientId;
        // Request a server auth code
        String authCodeClientId = settings.keys.googleServerClientId;
        builder.b = true;
        Preconditions.checkNotEmpty(authCodeClientId);
        String previousClientId = builder.e;
        Preconditions.a("two different server client ids provided", previousClientId == null || previousClientId.equals(authCodeClientId));
        builder.e = authCodeClientId;
        builder.c = false;
        // Request the email scope
        builder.a.add(GoogleSignInOptions.E);
        GoogleSignInOptions gso = builder.build();
        mGoogleSignInClient = new a_2(this, gso);

        // Signs out any cached account first. signIn runs on completion whether or not the
        // sign-out succeeded.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>(){

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        signIn();
                    }
                });
    }

    /**
     * Chooses the sign-in intent from signInClient.a(), with index = value - 1. For example, 3
     * gives the APPAUTH fallback action, 4 gives the plain intent, and any other non-zero value
     * gives NO_IMPL.
     */
    private void signIn() {
        a_2 signInClient = this.mGoogleSignInClient;
        Context applicationContext = signInClient.getApplicationContext();
        int implementation = signInClient.a();
        int implementationIndex = implementation - 1;
        if (implementation == 0) {
            throw null;
        }
        // Pick the sign-in intent matching the available implementation
        Intent signInIntent;
        if (implementationIndex != 2) {
            if (implementationIndex != 3) {
                GoogleSignInOptions apiOptions = signInClient.getApiOptions();
                Object[] logArgs = new Object[0];
                n_2.a.a("getNoImplementationSignInIntent()", logArgs);
                signInIntent = n_2.a(applicationContext, apiOptions);
                signInIntent.setAction("com.google.android.gms.auth.NO_IMPL");
            } else {
                signInIntent = n_2.a(applicationContext, signInClient.getApiOptions());
            }
        } else {
            GoogleSignInOptions apiOptions = signInClient.getApiOptions();
            Object[] logArgs = new Object[0];
            n_2.a.a("getFallbackSignInIntent()", logArgs);
            signInIntent = n_2.a(applicationContext, apiOptions);
            signInIntent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
        }
        // The request code must match the check in onActivityResult, or the result is ignored.
        startActivityForResult(signInIntent, REQUEST_START_GOOGLE_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the sign-in Intent in signIn()
        if (requestCode == REQUEST_START_GOOGLE_LOGIN) {
            // A missing result Intent finishes quietly, with no error delivered.
            if(data == null){

                finish();
                return;
            }

            r3.a_2 logger = n_2.a;
            Status statusExtra = (Status) data.getParcelableExtra("googleSignInStatus");
            GoogleSignInAccount accountExtra = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
            c_2 signInResult;
            // Without an account the status extra is used, or Status.y when that is absent. With
            // an account the status is always Status.w.
            if (accountExtra == null) {
                signInResult = new c_2(null, statusExtra == null ? Status.y : statusExtra);
            } else {
                signInResult = new c_2(accountExtra, Status.w);
            }
            Status status = signInResult.n;
            GoogleSignInAccount signedInAccount;
            // The Task built here is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task;
            // Success needs both a successful status and a non-null account.
            if (status.isSuccess() && (signedInAccount = signInResult.t) != null) {
                task = Tasks.forResult(signedInAccount);
            } else {
                task = Tasks.forException(ApiExceptionUtil.fromStatus(status));
            }

            try {
                // getResult rethrows a failed task as ApiException, so every failure reaches the
                // catch and is delivered as UNKNOWN.
                handleAuthWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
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
