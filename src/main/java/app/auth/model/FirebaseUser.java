/*
 * Abstract user contract that adds to the UserInfo provider id. It declares getters and setters
 * for the token response, provider data and MFA enrollments, metadata access, and reload and
 * provider-linking calls that return an AuthUser. Subclasses hold all state.
 */
package app.auth.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.internal.firebase_auth_api.zzafm;
import com.google.android.gms.internal.firebase_auth_api.zzaft;

import internal.AuthUser;
import internal.UserMetadata;
import safeparcel.SafeParcelableBase;

import java.util.List;

public abstract class FirebaseUser extends SafeParcelableBase implements UserInfo {

    @NonNull
    public abstract zzafm getTokenResponse();

    public abstract void setProviderData(@NonNull List<ProviderUserInfo> providerData);

    @NonNull
    public abstract List<zzaft> getMfaEnrollments();

    @NonNull
    public abstract UserMetadata getUserMetadata();

    @NonNull
    public abstract List<? extends UserInfo> getProviderData();

    @Nullable
    public abstract String getDisplayName();

    @NonNull
    public abstract String getUid();

    public abstract boolean isAnonymous();

    @NonNull
    public abstract AuthUser linkWithProviders(@NonNull List providers);

    public abstract void setTokenResponse(@NonNull zzafm tokenResponse);

    @NonNull
    public abstract AuthUser reload();

    /**
     * Unlike setProviderData, this setter accepts null, while getMfaEnrollments is declared to
     * return a non-null list.
     */
    public abstract void setMfaEnrollments(@Nullable List<zzaft> enrollments);

    @NonNull
    public abstract String getEmail();

    @NonNull
    public abstract String getPhoneNumber();

    /**
     * This is the only list getter here declared nullable.
     */
    @Nullable
    public abstract List<String> getAllProviderIds();
}
