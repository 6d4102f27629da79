/*
 * A Volley request that hands its success listener the whole network response as a
 * HeaderedNetworkResponse instead of a parsed body. Volley calls parseNetworkResponse first, which
 * wraps the raw response. deliverResponse then casts that result and passes it to successListener.
 * Caching is switched off at construction, but a later setShouldCache call, such as the one in
 * VolleyManager.addRequest, overrides it.
 */
package app.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HeaderedRequest extends Request {
    public final Response.Listener<HeaderedNetworkResponse> successListener;

    public HeaderedRequest(int method, String url, Response.Listener<HeaderedNetworkResponse> successListener,
                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Off by default; VolleyManager.addRequest replaces this with the spec's shouldCache
        // value.
        setShouldCache(false);
        this.successListener = successListener;
    }

    public HeaderedRequest(String url, Response.Listener<HeaderedNetworkResponse> successListener,
                           Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, successListener, errorListener);
    }

    @Override
    public final void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only ever returns successes wrapping a
        // HeaderedNetworkResponse.
        successListener.onResponse((HeaderedNetworkResponse) response);
    }

    @Override
    public final Response<HeaderedNetworkResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        // A response that already carries a header array is passed through as is, so its array is
        // not rebuilt.
        if (networkResponse instanceof HeaderedNetworkResponse) {
            return Response.success((HeaderedNetworkResponse) networkResponse, HttpHeaderParser.parseCacheHeaders(networkResponse));
        }
        Map<String, String> headersMap = networkResponse.headers;

        // Fallback array with one header per map entry, used only when allHeaders is null.
        Header[] headers = VolleyManager.toHeaders(headersMap);
        // The map keeps one value per name; the array keeps every header line as sent (two
        // Set-Cookie lines stay two).
        if (networkResponse.allHeaders != null) {
            headers = new Header[networkResponse.allHeaders.size()];
            for (int i = 0; i < headers.length; i++) {
                // Each Volley header becomes an Apache BasicHeader, keeping the order of
                // allHeaders.
                com.android.volley.Header h = networkResponse.allHeaders.get(i);
                headers[i] = new BasicHeader(h.getName(), h.getValue());
            }
        }
        // The base map and the header array are both kept; the cache entry is derived from the
        // response headers by HttpHeaderParser.
        return Response.success(new HeaderedNetworkResponse(networkResponse.statusCode, networkResponse.data, headersMap, networkResponse.notModified, networkResponse.networkTimeMs, headers), HttpHeaderParser.parseCacheHeaders(networkResponse));
    }
}
