// Stand-in for the Google account chooser that answers the sign-in intent (Google Play services'
// sign-in screen, which does not exist here): signs the given account in and builds the result
// the sign-in screen returns, with an ID token and a server auth code made for that account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

public final class StandInAccountChooser {
    private StandInAccountChooser() {
    }

    /** The result intent of the sign-in screen after the user picked [email]. */
    public static Intent signIn(String email) {
        String id = Integer.toHexString(email.hashCode());
        Parcel parcel = Parcel.obtain();
        try {
            int header = SafeParcelWriter.beginObjectHeader(parcel);
            SafeParcelWriter.writeInt(parcel, 1, 3);
            SafeParcelWriter.writeString(parcel, 2, id, false);
            // The ID token is a plain string, not a signed JWT as Google issues, so it cannot be
            // decoded or verified as one.
            SafeParcelWriter.writeString(parcel, 3, "idtoken-" + id + "-" + System.nanoTime(), false);
            SafeParcelWriter.writeString(parcel, 4, email, false);
            SafeParcelWriter.writeString(parcel, 7, "authcode-" + id, false);
            SafeParcelWriter.writeLong(parcel, 8, System.currentTimeMillis() / 1000 + 3600);
            SafeParcelWriter.writeString(parcel, 9, id, false);
            List<Scope> scopes = new ArrayList<>();
            scopes.add(new Scope("email"));
            SafeParcelWriter.writeTypedList(parcel, 10, scopes, false);
            SafeParcelWriter.finishObjectHeader(parcel, header);
            parcel.setDataPosition(0);
            GoogleSignInAccount account = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
            return new Intent()
                    .putExtra("googleSignInAccount", account)
                    .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        } finally {
            parcel.recycle();
        }
    }

    /** The result intent when the user closed the chooser. */
    public static Intent cancel() {
        return new Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED);
    }
}
