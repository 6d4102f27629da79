/*
 * Single-method interface that supplies a non-null token string on demand.
 */
package app.auth.model;

import androidx.annotation.NonNull;

public interface TokenSource {
    @NonNull
    String getToken();
}
