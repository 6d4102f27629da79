/*
 * Bridges token and status callbacks to one FirebaseAuth instance. A success passes the user and
 * token result to FirebaseAuth.g with both flags set. An error calls d() only for the three listed
 * status codes; all others are ignored.
 */
package app.auth.model;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzafm;
import com.google.firebase.auth.FirebaseAuth;

import internal.StatusCallback;
import internal.TokenResultCallback;

public final class FirebaseAuthCallback implements TokenResultCallback, StatusCallback {

    public final FirebaseAuth firebaseAuth;

    public FirebaseAuthCallback(FirebaseAuth firebaseAuth) {
        this.firebaseAuth = firebaseAuth;
    }

    @Override
    public final void onSuccess(zzafm result, FirebaseUser user) {
        FirebaseAuth firebaseAuth = this.firebaseAuth;
        // Calling getClass() on a null reference throws NullPointerException, so a missing
        // FirebaseAuth fails here before g runs.
        firebaseAuth.getClass();
        FirebaseAuth.g(firebaseAuth, user, result, true, true);
    }

    @Override
    public final void onError(Status status) {
        int statusCode = status.n;
        // These status codes end the current session
        if (statusCode == 17011 || statusCode == 17021 || statusCode == 17005) {
            this.firebaseAuth.d();
        }
    }
}
