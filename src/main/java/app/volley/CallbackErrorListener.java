package app.volley;

import network.Response;
import network.VerifyResult;

/**
 * Passes every error straight to the callback's onError. The manager argument is not kept.
 */
public final class CallbackErrorListener implements Response.ErrorListener {
    public final VolleyManager.ResponseCallback callback;

    public CallbackErrorListener(VolleyManager volleyManager, VolleyManager.ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VerifyResult error) {
        callback.onError(error);
    }
}
