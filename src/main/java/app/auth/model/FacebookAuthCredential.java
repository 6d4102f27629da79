/*
 * Credential wrapping a single access token. It reports "facebook.com" as its provider, copies
 * itself by building a new instance from the same token, and writes the token as parcel field 1,
 * which FacebookCredentialCreator reads back.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import safeparcel.SafeParcelWriter;

public final class FacebookAuthCredential extends AuthCredential {

    @NonNull
    public static final Parcelable.Creator<FacebookAuthCredential> CREATOR = new FacebookCredentialCreator();
    public final String accessToken;

    public FacebookAuthCredential(String accessToken) {
        com.google.android.gms.common.internal.r_2.e(accessToken);
        this.accessToken = accessToken;
    }

    @Override
    @NonNull
    public final String getProvider() {
        return "facebook.com";
    }

    @Override
    @NonNull
    public final AuthCredential copy() {
        // The copy goes through the constructor again, so the r_2.e call on the token repeats.
        return new FacebookAuthCredential(this.accessToken);
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.o(20293, parcel);
        SafeParcelWriter.j(parcel, 1, this.accessToken, false);
        SafeParcelWriter.p(start, parcel);
    }
}
