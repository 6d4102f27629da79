/*
 * An eager singleton of the sign-in keys.
 */
package config;

/** Settings of the third-party sign-ins; the login types are those of LoginTypeConfig. */
public final class LoginSettings {
    public static final LoginSettings instance = new LoginSettings();

    public final Keys keys = new Keys();

    private LoginSettings() {
    }

    public static final class Keys {
        /**
         * Copied from LoginTypeConfig when Keys is built; a later reassignment there is not seen
         * here.
         */
        public String googleLoginType = LoginTypeConfig.instance.types.google;
        public String facebookLoginType = LoginTypeConfig.instance.types.facebook;
        /** The OAuth client id of the login server that the Google ID token is issued for. */
        public String googleServerClientId = "login-server.apps.googleusercontent.com";
    }
}
