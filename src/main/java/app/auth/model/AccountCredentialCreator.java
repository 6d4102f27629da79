/*
 * Rebuilds an AccountCredential from a parcel by reading tagged fields until the position reaches
 * the bound returned by SafeParcelReader.w, then passing the collected values to the constructor.
 * Fields that never appear keep their defaults: null for the strings and 0 for the long.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class AccountCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.w(parcel);
        String first = null;
        String second = null;
        long timestamp = 0;
        String third = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The char cast keeps only the low 16 bits of the header, so a header whose low half
            // is 3 selects the timestamp whatever its upper bits hold.
            char fieldId = (char) header;
            if (fieldId == 1) {
                first = SafeParcelReader.f(header, parcel);
            } else if (fieldId == 2) {
                second = SafeParcelReader.f(header, parcel);
            } else if (fieldId == 3) {
                timestamp = SafeParcelReader.s(header, parcel);
            } else if (fieldId != 4) {
                SafeParcelReader.v(header, parcel);
            } else {
                third = SafeParcelReader.f(header, parcel);
            }
        }
        SafeParcelReader.k(end, parcel);
        // Field 4 becomes the last constructor argument, after the timestamp from field 3.
        return new AccountCredential(first, second, timestamp, third);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountCredential[size];
    }
}
