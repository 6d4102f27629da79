/*
 * One eager, process-wide holder whose settings fields are public and mutable, so any value
 * written there is seen by every later reader.
 */
package config;

/** The account SDK's server settings: where the login service is reached. */
public final class ConfigHolder {
    public static final ConfigHolder INSTANCE = new ConfigHolder();

    public final Settings settings = new Settings();

    private ConfigHolder() {
    }

    public static final class Settings {
        /** Base of the login service's URLs (session check, SSO). */
        public String loginUrlPrefix = "https://login.example/login/acc";
        /** Base of the overseas login URLs (Google, Facebook, overseas phone). */
        public String overseaLoginUrlPrefix = "https://login.example/login/acc";
    }
}
