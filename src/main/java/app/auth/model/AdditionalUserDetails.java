/*
 * Holds optional profile details plus two flags, and writes them to a parcel as numbered fields 2
 * to 5. The photo URL is kept twice: as the raw string and as a Uri parsed once in the
 * constructor.
 */
package app.auth.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import safeparcel.SafeParcelableBase;
import safeparcel.SafeParcelWriter;

public final class AdditionalUserDetails extends SafeParcelableBase {

    @NonNull
    public static final Parcelable.Creator<AdditionalUserDetails> CREATOR = new AdditionalUserInfoCreator();
    @Nullable
    public final String displayName;
    @Nullable
    public final String photoUrlString;
    @Nullable
    public final Uri photoUri;
    public final boolean isNewUser;
    public final boolean isSignedIn;

    public AdditionalUserDetails(@Nullable String displayName, @Nullable String photoUrlString, boolean isNewUser, boolean isSignedIn) {
        this.displayName = displayName;
        this.photoUrlString = photoUrlString;
        this.isNewUser = isNewUser;
        this.isSignedIn = isSignedIn;
        // A null or empty string gives a null Uri rather than a parse of "", so photoUri is null
        // exactly when photoUrlString is null or empty.
        this.photoUri = TextUtils.isEmpty(photoUrlString) ? null : Uri.parse(photoUrlString);
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.o(20293, parcel);
        SafeParcelWriter.j(parcel, 2, this.displayName, false);
        SafeParcelWriter.j(parcel, 3, this.photoUrlString, false);
        boolean newUser = this.isNewUser;
        // Booleans go out as ints, 1 for true and 0 for false; photoUri is never written, only the
        // string it came from.
        SafeParcelWriter.q(parcel, 4, 4);
        parcel.writeInt(newUser ? 1 : 0);
        boolean signedIn = this.isSignedIn;
        SafeParcelWriter.q(parcel, 5, 4);
        parcel.writeInt(signedIn ? 1 : 0);
        SafeParcelWriter.p(start, parcel);
    }
}
