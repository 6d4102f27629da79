/*
 * Credential around one access token. It reports "playgames.google.com" as its provider, writes
 * the token as parcel field 1, and copies itself by calling its own constructor with the same
 * token.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import safeparcel.SafeParcelWriter;

public final class PlayGamesAuthCredential extends AuthCredential {

    @NonNull
    public static final Parcelable.Creator<PlayGamesAuthCredential> CREATOR = new PlayGamesCredentialCreator();
    public final String accessToken;

    /**
     * The constructor is the only place the token is set, and copy() reuses it, so both paths pass
     * the token to r_2.e.
     */
    public PlayGamesAuthCredential(@NonNull String accessToken) {
        com.google.android.gms.common.internal.r_2.e(accessToken);
        this.accessToken = accessToken;
    }

    @Override
    @NonNull
    public final String getProvider() {
        return "playgames.google.com";
    }

    @Override
    @NonNull
    public final AuthCredential copy() {
        return new PlayGamesAuthCredential(this.accessToken);
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.o(20293, parcel);
        SafeParcelWriter.j(parcel, 1, this.accessToken, false);
        SafeParcelWriter.p(start, parcel);
    }
}
