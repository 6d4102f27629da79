package app.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Describes one request. Only the URL must be given; the tag defaults to that URL.
 */
public abstract class RequestSpec {

    public abstract String getURL();

    public int getMethod(){
        return 0;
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
        return 1;
    }

    public boolean shouldCache(){
        return true;
    }

}
