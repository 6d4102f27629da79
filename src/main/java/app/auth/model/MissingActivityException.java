/*
 * Coded auth error with a fixed code, ERROR_MISSING_ACTIVITY, and a fixed message, so its
 * constructor takes no arguments.
 */
package app.auth.model;

public final class MissingActivityException extends CodedAuthException {

    public MissingActivityException() {
        super("ERROR_MISSING_ACTIVITY", "App verification failed - a valid Activity is required to complete the Recaptcha flow");
    }
}
