// Stand-in for the Facebook SDK's AccessToken (facebook-core not in the build): the current
// Facebook sign-in's token, which the app only checks before logging out. No Facebook sign-in
// runs here, so there is none unless a test sets one.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token;

    /**
     * Takes only the token string, unlike the SDK's AccessToken, which also needs the app id, user
     * id and permissions.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
