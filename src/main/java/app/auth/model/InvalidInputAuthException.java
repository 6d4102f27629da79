/*
 * Plain CodedAuthException subtype; it adds no fields and forwards both constructor arguments.
 */
package app.auth.model;

import androidx.annotation.NonNull;

public final class InvalidInputAuthException extends CodedAuthException {
    public InvalidInputAuthException(@NonNull String errorCode, @NonNull String message) { super(errorCode, message); }
}
