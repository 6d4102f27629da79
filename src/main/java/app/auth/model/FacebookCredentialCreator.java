/*
 * Reads a FacebookAuthCredential back from a parcel until the position reaches the bound from w.
 * Field 1 supplies the access token, and every other field id goes to SafeParcelReader.v.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class FacebookCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.w(parcel);
        String accessToken = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            if ((char) header != 1) {
                SafeParcelReader.v(header, parcel);
            } else {
                accessToken = SafeParcelReader.f(header, parcel);
            }
        }
        SafeParcelReader.k(end, parcel);
        // If field 1 never appeared, accessToken is still null when it reaches the constructor.
        return new FacebookAuthCredential(accessToken);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FacebookAuthCredential[size];
    }
}
