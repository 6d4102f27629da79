/*
 * Rebuilds a FiveFieldCredential from parcel fields 1, 2, 4, 5 and 6, stopping at the bound from
 * w. Any other id, including 3, goes to SafeParcelReader.v. Absent strings stay null and the flag
 * stays false.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.SafeParcelReader;

public final class FiveFieldCredentialCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.w(parcel);
        String first = null;
        String second = null;
        String third = null;
        String fourth = null;
        boolean flag = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            char fieldId = (char) header;
            if (fieldId == 1) {
                first = SafeParcelReader.f(header, parcel);
            } else if (fieldId == 2) {
                second = SafeParcelReader.f(header, parcel);
            } else if (fieldId != 4) {
                if (fieldId != 5) {
                    if (fieldId != 6) {
                        SafeParcelReader.v(header, parcel);
                    } else {
                        fourth = SafeParcelReader.f(header, parcel);
                    }
                } else {
                    flag = SafeParcelReader.l(header, parcel);
                }
            } else {
                third = SafeParcelReader.f(header, parcel);
            }
        }
        SafeParcelReader.k(end, parcel);
        // Field 6 ends up as the last argument, after the flag from field 5.
        return new FiveFieldCredential(first, second, third, flag, fourth);
    }

    @Override
    public final Object[] newArray(int size) {
        return new FiveFieldCredential[size];
    }
}
