package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.auth.model.f0_2;
import app.auth.model.m_2;
import app.auth.model.w_2;

import c6.f;

import com.google.android.gms.common.internal.r_2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.a_2;
import com.google.firebase.auth.b;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.utils.LoginUtils;

import sso.SsoConfig;

import java.util.concurrent.TimeUnit;

import s5.g;

public class PhoneOverseasLogin extends BaseLogin {

    private static final String TAG = "PhoneOverseasLogin";
    /**
     * Static because login() runs on a new instance created per login, and it must still see the
     * id from onCodeSent. Each new code request overwrites it.
     */
    private static String storedVerificationId;
    private static Context appContext;
    private static FirebaseAuth auth;

    /**
     * Only the first call takes effect. The application context is kept, so no activity is
     * retained.
     */
    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            auth = FirebaseAuth.getInstance();
        }
    }

    public static void requestValidateCode(String phoneNumber, Activity activity, final SendCodeListener listener) {
        init(activity);
        // An empty number returns silently, and the listener is never called.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        b provider = b.a();
        TimeUnit unit = TimeUnit.SECONDS;
        b.b_2 callbacks = new b.b_2() {
            @Override
            public void onVerificationCompleted(f0_2 authCredential) {
                Log.d(TAG, "onVerificationCompleted");
            }

            @Override
            public void onVerificationFailed(g e) {
                Log.w(TAG, "onVerificationFailed");
                if (listener != null) {
                    listener.onCodeFailed(e);
                }
            }

            @Override
            public void onCodeSent(
                    String verificationId, b.a_2 token) {
                Log.d(TAG, "onCodeSent");
                storedVerificationId = verificationId;
                if (listener != null) {
                    listener.onCodeSent();
                }
            }
        };

        // Build the verification options and validate them before starting the verification
        a_2.a_3 builder = new a_2.a_3(provider.a);
        builder.b = phoneNumber;
        // Converting seconds to seconds leaves 60, which is inside the 0 to 120 range checked
        // below.
        builder.c = unit.convert(60L, unit);
        builder.f = activity;
        builder.d = callbacks;
        FirebaseAuth firebaseAuth = builder.a;
        r_2.j(firebaseAuth, "FirebaseAuth instance cannot be null");
        r_2.j(builder.c, "You must specify an auto-retrieval timeout; please call #setTimeout()");
        r_2.j(builder.d, "You must specify callbacks on your PhoneAuthOptions. Please call #setCallbacks()");
        builder.e = firebaseAuth.w;
        if (builder.c < 0L || builder.c > 120L) {
            throw new IllegalArgumentException("We only support 0-120 seconds for sms-auto-retrieval timeout");
        }
        r_2.f(builder.b, "The given phoneNumber is empty. Please set a non-empty phone number with #setPhoneNumber()");
        FirebaseAuth.h(new a_2(builder.a, builder.c, builder.d, builder.e, builder.b, builder.f,
                null, null, null, false, null));
    }

    @Override
    public void login(Activity activity) {
        // If no code was requested in this process, storedVerificationId is empty and
        // validateCodeLogin returns without delivering any result.
        if (appContext == null && activity != null) {
            init(activity.getApplicationContext());
        }
        // The username is only checked for emptiness. The validate code acts as the password.
        String username = YDLoginManager.getInstance(appContext).getParams().getUserName();
        String password = YDLoginManager.getInstance(appContext).getParams().getValidateCode();
        if (TextUtils.isEmpty(username)) {
            return;
        }

        if (!LoginUtils.isValidateCodeValidate(password)) {
            return;
        }

        validateCodeLogin(username, password);
    }

    private void validateCodeLogin(String username, String password) {
        // Either value empty returns without notifying the login listener.
        if (TextUtils.isEmpty(storedVerificationId) || TextUtils.isEmpty(password)) {
            return;
        }

        f0_2 credential =
                new f0_2(storedVerificationId, password, null, true, null);
        auth.c(credential)
                .addOnCompleteListener(
                        new OnCompleteListener<b6.g>() {
                            @Override
                            public void onComplete(@NonNull Task<b6.g> task) {
                                if (task.isSuccessful()) {
                                    // onSSOComplete reaches the listener before the server
                                    // exchange. onSuccess or onError follows from LoginLoader.
                                    YDLoginManager.getInstance(appContext).deliverSSOComplete();
                                    f user = task.getResult().g();
                                    s5.f app = s5.f.e(user.u);
                                    Task<?> receiverTask = FirebaseAuth.getInstance(app).e(user, false);
                                    w_2 resultData = (w_2) receiverTask.getResult();
                                    String sessionIdentity = resultData.a;
                                    LoginLoader.getSSOLoginInfo(appContext,
                                            SsoConfig.shared.settings.source,
                                            sessionIdentity, "",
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
                                    // m_2 failures are reported as a wrong verification code.
                                    // Anything else is reported as UNKNOWN with the exception
                                    // message.
                                    if (task.getException() instanceof m_2) {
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
     * onVerificationCompleted only logs and does not notify this listener.
     */
    public interface SendCodeListener {
        void onCodeSent();

        void onCodeFailed(Exception e);
    }
}
