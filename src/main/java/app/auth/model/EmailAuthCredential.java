/*
 * Email credential that holds an address with a password, an email link, or both, reports
 * "password" as its provider, and writes its five values as parcel fields 1 to 5. The tenant id
 * and the link sign-in flag are the only mutable fields, so copy() captures whatever they hold at
 * the moment it is called.
 */
package app.auth.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import safeparcel.SafeParcelWriter;

public final class EmailAuthCredential extends AuthCredential {

    @NonNull
    public static final Parcelable.Creator<EmailAuthCredential> CREATOR = new EmailCredentialCreator();

    public final String email;
    @Nullable
    public final String password;
    @Nullable
    public final String emailLink;

    @Nullable
    public String tenantId;

    public boolean emailLinkSignIn;

    public EmailAuthCredential(String email, String password) {
        // Delegates with no link, no tenant and the flag off, so an empty or null password here
        // always reaches the constructor's exception.
        this(email, password, null, null, false);
    }

    @Override
    @NonNull
    public final String getProvider() {
        return "password";
    }

    @Override
    @NonNull
    public final AuthCredential copy() {
        return new EmailAuthCredential(this.email, this.password, this.emailLink, this.tenantId, this.emailLinkSignIn);
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        int start = SafeParcelWriter.o(20293, parcel);
        SafeParcelWriter.j(parcel, 1, this.email, false);
        SafeParcelWriter.j(parcel, 2, this.password, false);
        SafeParcelWriter.j(parcel, 3, this.emailLink, false);
        SafeParcelWriter.j(parcel, 4, this.tenantId, false);
        boolean linkSignIn = this.emailLinkSignIn;
        SafeParcelWriter.q(parcel, 5, 4);
        parcel.writeInt(linkSignIn ? 1 : 0);
        SafeParcelWriter.p(start, parcel);
    }

    public EmailAuthCredential(String email, @Nullable String password, @Nullable String emailLink, @Nullable String tenantId, boolean emailLinkSignIn) {
        com.google.android.gms.common.internal.r_2.e(email);
        this.email = email;
        // TextUtils.isEmpty treats null and "" alike. For example, ("e", "", null) throws, while
        // ("e", null, "link") and ("e", "pw", null) are accepted.
        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(emailLink)) {
            throw new IllegalArgumentException("Cannot create an EmailAuthCredential without a password or emailLink.");
        }
        this.password = password;
        this.emailLink = emailLink;
        this.tenantId = tenantId;
        this.emailLinkSignIn = emailLinkSignIn;
    }
}
