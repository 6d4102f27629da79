/*
 * Describes one request for VolleyManager. Subclasses must give the URL and may override the
 * defaults: GET, the URL as tag, no headers, no form parameters, a negative timeout meaning the
 * config default, Volley's default retry count, and caching on.
 */
package app.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.util.Collections;
import java.util.Map;

public abstract class RequestSpec {

    public abstract String getURL();

    public int getMethod(){
        return Request.Method.GET;
    }

    public String getTag(){
        return getURL();
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public Map<String, String> getParams(){
        return null;
    }

    /** use config value if less than 0 */
    public int getTimeoutMs(){
        return -1;
    }

    public int getNumRetries(){
        return DefaultRetryPolicy.DEFAULT_MAX_RETRIES;
    }

    public boolean shouldCache(){
        return true;
    }

}
