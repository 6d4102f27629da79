/*
 * Non-final coded auth error that TenantAuthException extends; it only forwards its code and
 * message.
 */
package app.auth.model;

import androidx.annotation.NonNull;

public class AuthStateException extends CodedAuthException {
    public AuthStateException(@NonNull String errorCode, @NonNull String message) { super(errorCode, message); }
}
