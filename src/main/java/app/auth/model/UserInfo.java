/*
 * Minimal interface exposing a non-null provider id; FirebaseUser implements it.
 */
package app.auth.model;

import androidx.annotation.NonNull;

public interface UserInfo {
    @NonNull
    String getProviderId();
}
