/*
 * Credential holding a token and a secret, both passed to r_2.e at construction. It reports
 * "twitter.com" as its provider and writes the token and then the secret as parcel fields 1 and 2.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import safeparcel.SafeParcelWriter;

public final class TwitterAuthCredential extends AuthCredential {

    @NonNull
    public static final Parcelable.Creator<TwitterAuthCredential> CREATOR = new TwitterCredentialCreator();
    public final String token;
    public final String secret;

    public TwitterAuthCredential(@NonNull String token, @NonNull String secret) {
        com.google.android.gms.common.internal.r_2.e(token);
        this.token = token;
        com.google.android.gms.common.internal.r_2.e(secret);
        this.secret = secret;
    }

    @Override
    @NonNull
    public final String getProvider() {
        return "twitter.com";
    }

    @Override
    @NonNull
    public final AuthCredential copy() {
        // copy() goes back through the constructor, so the new instance repeats the r_2.e calls on
        // both values.
        return new TwitterAuthCredential(this.token, this.secret);
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.o(20293, parcel);
        SafeParcelWriter.j(parcel, 1, this.token, false);
        SafeParcelWriter.j(parcel, 2, this.secret, false);
        SafeParcelWriter.p(start, parcel);
    }
}
