/*
 * Carries no data: the receiver learns only that the page answered.
 */
package handler;

/** Called when the page answers a call the app made. */
public interface ResponseCallback {
    void onResponse();
}
