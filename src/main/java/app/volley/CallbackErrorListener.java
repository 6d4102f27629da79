/*
 * Adapts a Volley error listener to a VolleyManager.ResponseCallback. Each VolleyError is passed
 * unchanged to the callback's onError, and only the callback is kept.
 */
package app.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CallbackErrorListener implements Response.ErrorListener {
    public final VolleyManager.ResponseCallback callback;

    public CallbackErrorListener(VolleyManager volleyManager, VolleyManager.ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(error);
    }
}
