/*
 * Logs in by phone number through Firebase, then trades the Firebase ID token for account login
 * info. requestValidateCode starts Firebase phone verification and, once a code is sent, keeps the
 * verification id in a static field. YDLoginManager.login then creates an instance of this class
 * by reflection and calls login. login reads the phone number and typed code from the manager's
 * params and pairs the code with the stored id to build a credential. After a successful sign-in,
 * the ID token goes to LoginLoader.getSSOLoginInfo, and every outcome is reported back through
 * YDLoginManager's deliver methods. requestValidateCode must have received a code before login
 * runs; otherwise login returns without reporting anything.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.utils.LoginUtils;

import sso.SsoConfig;

import java.util.concurrent.TimeUnit;

public class PhoneOverseasLogin extends BaseLogin {

    private static final String TAG = "PhoneOverseasLogin";
    /**
     * Static so that the id, context and FirebaseAuth set up during requestValidateCode are still
     * there when YDLoginManager creates a new instance for the later login call.
     */
    private static String storedVerificationId;
    private static Context appContext;
    private static FirebaseAuth auth;

    /**
     * Runs its body only the first time it is called; later calls keep the first application
     * context and FirebaseAuth instance. Storing the application context avoids holding on to an
     * activity.
     */
    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            auth = FirebaseAuth.getInstance();
        }
    }

    public static void requestValidateCode(String phoneNumber, Activity activity, final SendCodeListener listener) {
        // Passing the activity is fine because init keeps only its application context.
        init(activity);
        // An empty number returns before any Firebase call, so the listener is never called in
        // that case.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        // onVerificationCompleted only logs, so even an automatically verified number still signs
        // in through login with the typed code.
        PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential authCredential) {
                Log.d(TAG, "onVerificationCompleted");
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.w(TAG, "onVerificationFailed");
                if (listener != null) {
                    listener.onCodeFailed(e);
                }
            }

            @Override
            public void onCodeSent(
                    String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                Log.d(TAG, "onCodeSent");
                // Each new code request replaces the previous id, so login always pairs the typed
                // code with the most recent request.
                storedVerificationId = verificationId;
                if (listener != null) {
                    listener.onCodeSent();
                }
            }
        };

        // Build the verification options (checked by build()) and start the verification
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(phoneNumber)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(activity)
                .setCallbacks(callbacks)
                .build();
        // Verification runs asynchronously; its outcome arrives only through the callbacks above,
        // which may call back after this method has returned.
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    @Override
    public void login(Activity activity) {
        // Needed when login runs without requestValidateCode having been called first in this
        // process; init's own null check makes repeated calls harmless.
        if (appContext == null && activity != null) {
            init(activity.getApplicationContext());
        }
        // Params were stored by YDLoginManager.login just before it called this method; the code
        // comes from getValidateCode, not getPwd.
        String username = YDLoginManager.getInstance(appContext).getParams().getUserName();
        String password = YDLoginManager.getInstance(appContext).getParams().getValidateCode();
        if (TextUtils.isEmpty(username)) {
            return;
        }

        // A code that fails this check ends the login silently, with no error delivered to the
        // login listener.
        if (!LoginUtils.isValidateCodeValidate(password)) {
            return;
        }

        validateCodeLogin(username, password);
    }

    private void validateCodeLogin(String username, String password) {
        // If no code was ever sent, storedVerificationId is empty and the method returns without
        // delivering a result.
        if (TextUtils.isEmpty(storedVerificationId) || TextUtils.isEmpty(password)) {
            return;
        }

        PhoneAuthCredential credential =
                PhoneAuthProvider.getCredential(storedVerificationId, password);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(
                        new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // onSSOComplete fires as soon as Firebase sign-in succeeds,
                                    // before the server exchange below; it does not release the
                                    // manager's references.
                                    YDLoginManager.getInstance(appContext).deliverSSOComplete();
                                    FirebaseUser user = task.getResult().getUser();
                                    // Passing false lets Firebase return a cached token instead of
                                    // forcing a refresh.
                                    Task<GetTokenResult> tokenTask = user.getIdToken(false);
                                    GetTokenResult tokenResult = tokenTask.getResult();
                                    String idToken = tokenResult.getToken();
                                    // Exchanges the Firebase ID token for account login info.
                                    // Success and failure both go through the manager, whose
                                    // deliverSuccess and deliverError end the current login by
                                    // clearing its params, login object and listener.
                                    LoginLoader.getSSOLoginInfo(appContext,
                                            SsoConfig.shared.settings.source,
                                            idToken, "",
                                            new YDLoginManager.NetworkListener<String>() {
                                                @Override
                                                public void onSuccess(String s) {
                                                    YDLoginManager.getInstance(appContext).deliverSuccess(s);
                                                }

                                                @Override
                                                public void onError(LoginException e) {
                                                    YDLoginManager.getInstance(appContext).deliverError(e);
                                                }
                                            });
                                } else {
                                    Log.w(TAG, "signInWithCredential:failure", task.getException());
                                    // Invalid-credential failures are reported as a wrong verification code.
                                    // Anything else is reported as UNKNOWN with the exception
                                    // message.
                                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                        YDLoginManager.getInstance(appContext)
                                                .deliverError(new LoginException(LoginException.ERROR_CODE.ERROR_VER_CODE));
                                    } else {
                                        YDLoginManager.getInstance(appContext)
                                                .deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN, task.getException().getMessage()));
                                    }
                                }
                            }
                        });
    }

    /**
     * Reports the outcome of requestValidateCode; onCodeSent is called only after the verification
     * id has been stored, so login can run after it.
     */
    public interface SendCodeListener {
        void onCodeSent();

        void onCodeFailed(Exception e);
    }
}
