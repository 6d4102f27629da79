/*
 * A single shared instance holds a mutable Settings object. Its source starts as the overseas
 * phone login type from LoginTypeConfig, and callers may reassign it.
 */
package sso;

import config.LoginTypeConfig;

/** The SSO source of the overseas phone login, as LoginTypeConfig names it. */
public final class SsoConfig {
    public static final SsoConfig shared = new SsoConfig();

    public final Settings settings = new Settings();

    private SsoConfig() {
    }

    public static final class Settings {
        public String source = LoginTypeConfig.instance.types.phoneOverseas;
    }
}
