/*
 * A HeaderedRequest whose headers and form parameters come from a RequestSpec, which is asked
 * again each time Volley calls getHeaders or getParams.
 */
package app.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

public final class ParamsRequest extends HeaderedRequest {
    public final RequestSpec request;
    public ParamsRequest(VolleyManager volleyManager, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, RequestSpec request) {
        super(method, url, listener, errorListener);
        this.request = request;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        return request.getHeaders();
    }

    @Override
    public final Map<String, String> getParams() throws AuthFailureError {
        // A null here, which is RequestSpec's default, tells Volley there are no form parameters
        // to encode.
        return request.getParams();
    }
}
