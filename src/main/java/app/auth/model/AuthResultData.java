/*
 * Pairs an optional session id with a claims map keyed by string; the constructor stores the
 * caller's map itself rather than a copy.
 */
package app.auth.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public final class AuthResultData {

    @Nullable
    public final String sessionId;
    public final Map<String, Object> claims;

    public AuthResultData(@Nullable String sessionId, @NonNull Map<String, Object> claims) {
        this.sessionId = sessionId;
        this.claims = claims;
    }
}
