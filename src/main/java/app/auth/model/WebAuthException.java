/*
 * Final CodedAuthException subtype; both constructor arguments go straight to the base class.
 */
package app.auth.model;

import androidx.annotation.NonNull;

public final class WebAuthException extends CodedAuthException {
    public WebAuthException(@NonNull String errorCode, @NonNull String message) { super(errorCode, message); }
}
