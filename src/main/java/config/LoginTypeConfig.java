/*
 * One eager, process-wide set of login-type strings; the fields are public and any caller can
 * reassign them.
 */
package config;

/** The login-type names the login service knows (its "acc" values). */
public final class LoginTypeConfig {
    public static final LoginTypeConfig instance = new LoginTypeConfig();

    public final Types types = new Types();

    private LoginTypeConfig() {
    }

    public static final class Types {
        public String google = "google";
        public String facebook = "facebook";
        public String phoneOverseas = "phone-overseas";
    }
}
