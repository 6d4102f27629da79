/*
 * CodedAuthException subtype with no state of its own; the code and message go straight to the
 * base.
 */
package app.auth.model;

import androidx.annotation.NonNull;

public final class InvalidCredentialException extends CodedAuthException {
    public InvalidCredentialException(@NonNull String errorCode, @NonNull String message) { super(errorCode, message); }
}
