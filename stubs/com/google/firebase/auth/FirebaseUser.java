// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served): holds the ID token the service gave.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String idToken;

    FirebaseUser(String idToken) {
        this.idToken = idToken;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored; Firebase refreshes the token when asked.
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
