/*
 * Final CodedAuthException subtype that only forwards its code and message.
 */
package app.auth.model;

import androidx.annotation.NonNull;

public final class QuotaExceededException extends CodedAuthException {
    public QuotaExceededException(@NonNull String errorCode, @NonNull String message) { super(errorCode, message); }
}
