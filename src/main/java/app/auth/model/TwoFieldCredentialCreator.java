/*
 * Rebuilds a TwoFieldCredential from parcel fields 1 and 2, in constructor-argument order,
 * stopping at the bound from w. Any other id goes to SafeParcelReader.v.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class TwoFieldCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.w(parcel);
        String first = null;
        String second = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Only the low 16 bits of the header choose the field, since the char cast drops the
            // rest.
            char fieldId = (char) header;
            if (fieldId == 1) {
                first = SafeParcelReader.f(header, parcel);
            } else if (fieldId != 2) {
                SafeParcelReader.v(header, parcel);
            } else {
                second = SafeParcelReader.f(header, parcel);
            }
        }
        SafeParcelReader.k(end, parcel);
        return new TwoFieldCredential(first, second);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TwoFieldCredential[size];
    }
}
