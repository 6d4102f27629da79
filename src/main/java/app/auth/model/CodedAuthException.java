/*
 * Base of the coded auth errors here. The message goes to FirebaseException, and the error code is
 * kept in the final public errorCode field after being passed to r_2.e.
 */
package app.auth.model;

import androidx.annotation.NonNull;

import common.FirebaseException;

public class CodedAuthException extends FirebaseException {

    public final String errorCode;

    public CodedAuthException(@NonNull String errorCode, @NonNull String message) {
        super(message);
        com.google.android.gms.common.internal.r_2.e(errorCode);
        this.errorCode = errorCode;
    }
}
