/*
 * Adapts a Volley success listener to a VolleyManager.ResponseCallback, handing each
 * HeaderedNetworkResponse unchanged to the callback's onSuccess.
 */
package app.volley;

import com.android.volley.Response;

public final class SuccessListener implements Response.Listener<HeaderedNetworkResponse> {
    public final VolleyManager.ResponseCallback callback;

    public SuccessListener(VolleyManager volleyManager, VolleyManager.ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(HeaderedNetworkResponse response) {
        callback.onSuccess(response);
    }
}
