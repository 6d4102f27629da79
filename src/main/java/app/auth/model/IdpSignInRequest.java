/*
 * Carries a provider id and an optional token for a provider sign-in request; the provider id is
 * passed to r_2.e before it is stored.
 */
package app.auth.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class IdpSignInRequest extends BaseProviderCredential {

    public final String providerId;

    @Nullable
    public final String token;

    public IdpSignInRequest(@NonNull String providerId, @Nullable TokenSource tokenSource, @Nullable String token) {
        com.google.android.gms.common.internal.r_2.e(providerId);
        this.providerId = providerId;
        this.token = token;
    }
}
