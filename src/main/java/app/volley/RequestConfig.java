package app.volley;

/**
 * Both constructors are private, so instances come only from within this class.
 */
public final class RequestConfig {
    public RequestSettings settings;

    private RequestConfig() {
    }

    private RequestConfig(RequestSettings settings) {
        this.settings = settings;
    }

    public static final class RequestSettings {
        /** default request timeout in milliseconds, used when a request gives a negative one */
        public int defaultTimeoutMs = -1;
        /** disk cache size, used when greater than 0 */
        public int diskCacheSize = -1;
    }
}
