/*
 * Builds a OneFieldCredential from a parcel, stopping at the bound from w. The string in field 1
 * becomes its only argument, and other field ids go to SafeParcelReader.v.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class SingleFieldCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.w(parcel);
        String value = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            if ((char) header != 1) {
                SafeParcelReader.v(header, parcel);
            } else {
                value = SafeParcelReader.f(header, parcel);
            }
        }
        SafeParcelReader.k(end, parcel);
        // A parcel without field 1 yields a credential built from null.
        return new OneFieldCredential(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new OneFieldCredential[size];
    }
}
