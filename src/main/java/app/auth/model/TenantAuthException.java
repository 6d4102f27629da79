/*
 * AuthStateException subtype whose constructor also accepts an optional tenant id next to the code
 * and message.
 */
package app.auth.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TenantAuthException extends AuthStateException {
    public TenantAuthException(@NonNull String errorCode, @NonNull String message, @Nullable String tenantId) { super(errorCode, message); }
}
