/*
 * CodedAuthException subtype whose constructor takes a ResolvableInfo in addition to the code and
 * message.
 */
package app.auth.model;

import androidx.annotation.NonNull;

public final class ResolvableAuthException extends CodedAuthException {
    public ResolvableAuthException(@NonNull String errorCode, @NonNull String message, @NonNull ResolvableInfo resolvableInfo) { super(errorCode, message); }
}
