package app.volley;

import com.android.volley.NetworkResponse;

import java.util.Map;

import org.apache.http.Header;

/**
 * NetworkResponse that also keeps the headers as an array, alongside the map given to the base
 * class.
 */
public final class HeaderedNetworkResponse extends NetworkResponse {

    public final Header[] headers;

    /**
     * headers is the map for the base class; headers1 is stored as the array.
     */
    public HeaderedNetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs, Header[] headers1) {
        super(statusCode, data, headers, notModified, networkTimeMs);
        this.headers = headers1;
    }

    public HeaderedNetworkResponse(int statusCode, byte[] data, Map<String, String> headers,
                                   boolean notModified, Header[] headers1) {
        super(statusCode, data, headers, notModified);
        this.headers = headers1;
    }

    public HeaderedNetworkResponse(byte[] data, Map<String, String> headers, Header[] headers2) {
        super(data, headers);
        this.headers = headers2;
    }

    public HeaderedNetworkResponse(byte[] data, Header[] headers) {
        super(data);
        this.headers = headers;
    }
}
