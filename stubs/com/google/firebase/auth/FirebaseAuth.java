// Stand-in for Firebase Auth's FirebaseAuth (firebase-auth is not served): phone sign-in against
// the account service's SMS endpoints (/sms/send, /sms/check), reached through the app's server
// setting like every other request.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.api.ApiFactory;

public class FirebaseAuth {
    static final String SMS_SERVICE = "https://identitytoolkit.example/v1/sms";
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    static final Executor BACKGROUND = Executors.newSingleThreadExecutor();
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Kept only in memory, so a restart loses the sign-in, while Firebase keeps the signed-in user
     * across restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Checks the phone credential's code with the service; a wrong code fails with FirebaseAuthInvalidCredentialsException. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // Only phone credentials are taken: any other credential throws ClassCastException at
        // once, unlike Firebase, which also signs in with email, Google and other credentials.
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        BACKGROUND.execute(() -> {
            try {
                JSONObject answer = post("/check", Map.of("verificationId", phone.verificationId, "code", phone.smsCode));
                // A missing or nonzero status is always reported as an invalid code, even when the
                // service failed for another reason; Firebase reports other failures with other
                // exception types.
                if (answer.optInt("status", 1) != 0) {
                    throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", answer.optString("data"));
                }
                FirebaseUser user = new FirebaseUser(answer.getString("data"));
                MAIN.post(() -> {
                    currentUser = user;
                    source.setResult(new AuthResult(user));
                });
            } catch (Exception e) {
                MAIN.post(() -> source.setException(e));
            }
        });
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }

    static JSONObject post(String path, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiFactory.redirect(SMS_SERVICE + path)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
