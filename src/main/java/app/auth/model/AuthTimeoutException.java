/*
 * Final CodedAuthException subtype whose constructor just passes its code and message up.
 */
package app.auth.model;

import androidx.annotation.NonNull;

public final class AuthTimeoutException extends CodedAuthException {
    public AuthTimeoutException(@NonNull String errorCode, @NonNull String message) { super(errorCode, message); }
}
