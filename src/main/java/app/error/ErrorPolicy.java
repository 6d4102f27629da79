/*
 * Declares two error-handling choices as enum constants: OnErrorDiscard and OnErrorRecover.
 */
package app.error;

public enum ErrorPolicy {
    OnErrorDiscard,OnErrorRecover
}
