package app.volley;

/**
 * Built from a Builder; the private constructors are not used from outside.
 */
public final class RequestConfig {
    public RequestSettings settings;

    private RequestConfig() {
    }

    private RequestConfig(RequestSettings settings) {
        this.settings = settings;
    }

    /** Takes the builder's values; the second argument is unused. */
    public RequestConfig(Builder builder, Object unused) {
        this.settings = new RequestSettings();
        settings.defaultTimeoutMs = builder.timeoutMs;
        settings.diskCacheSize = builder.cacheSizeBytes;
    }

    /** Negative values mean unset. */
    public static final class Builder {
        public int timeoutMs = -1;
        public int cacheSizeBytes = -1;
    }

    public static final class RequestSettings {
        /** default request timeout in milliseconds, used when a request gives a negative one */
        public int defaultTimeoutMs = -1;
        /** disk cache size, used when greater than 0 */
        public int diskCacheSize = -1;
    }
}
