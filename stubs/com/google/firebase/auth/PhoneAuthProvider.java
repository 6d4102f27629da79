// Stand-in for Firebase Auth's PhoneAuthProvider (firebase-auth is not served): asks the account
// service to send the SMS code and reports the verification id to the callbacks.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

import java.util.Map;

public class PhoneAuthProvider {
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        // Only onCodeSent or onVerificationFailed is ever called here; unlike Firebase, which can
        // read the SMS itself and call onVerificationCompleted, this stub never calls
        // onVerificationCompleted.
        FirebaseAuth.BACKGROUND.execute(() -> {
            try {
                org.json.JSONObject answer = FirebaseAuth.post("/send", Map.of("phone", options.phoneNumber));
                if (answer.optInt("status", 1) != 0) {
                    throw new FirebaseException("sending the code failed: " + answer);
                }
                String verificationId = answer.getString("data");
                FirebaseAuth.MAIN.post(() -> options.callbacks.onCodeSent(verificationId, new ForceResendingToken()));
            } catch (Exception e) {
                FirebaseException failure = e instanceof FirebaseException ? (FirebaseException) e : new FirebaseException(String.valueOf(e.getMessage()));
                FirebaseAuth.MAIN.post(() -> options.callbacks.onVerificationFailed(failure));
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
