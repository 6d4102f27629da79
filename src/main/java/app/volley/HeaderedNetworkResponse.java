/*
 * A Volley NetworkResponse that also carries the response headers as an Apache Header array, so a
 * header name can appear more than once. Each constructor passes its leading arguments to the
 * matching base constructor and stores the array.
 */
package app.volley;

import com.android.volley.NetworkResponse;

import java.util.Map;

import org.apache.http.Header;

public final class HeaderedNetworkResponse extends NetworkResponse {

    /**
     * Holds whatever array the constructor was given, including null, and is separate from the
     * base class's one-value-per-name map.
     */
    public final Header[] headers;

    /**
     * headers is the map for the base class; headerArray is stored as the array.
     */
    public HeaderedNetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs, Header[] headerArray) {
        super(statusCode, data, headers, notModified, networkTimeMs);
        this.headers = headerArray;
    }

    public HeaderedNetworkResponse(int statusCode, byte[] data, Map<String, String> headers,
                                   boolean notModified, Header[] headerArray) {
        super(statusCode, data, headers, notModified);
        this.headers = headerArray;
    }

    public HeaderedNetworkResponse(byte[] data, Map<String, String> headers, Header[] headerArray) {
        super(data, headers);
        this.headers = headerArray;
    }

    /**
     * Here the only header parameter is the array, so it fills this field and the base map is left
     * to the base constructor.
     */
    public HeaderedNetworkResponse(byte[] data, Header[] headers) {
        super(data);
        this.headers = headers;
    }
}
