/*
 * Thin CodedAuthException subtype whose constructor passes both arguments up unchanged.
 */
package app.auth.model;

import androidx.annotation.NonNull;

public final class RecaptchaException extends CodedAuthException {
    public RecaptchaException(@NonNull String errorCode, @NonNull String message) { super(errorCode, message); }
}
