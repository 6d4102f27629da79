/*
 * Carries logging settings. A Builder gathers the timeouts, batch and retry limits, the database
 * name, the vendor and app key read from Settings, and a map of servers keyed by name. A LogConfig
 * wraps one Builder, and the static url is volatile so every thread sees its latest value.
 */
package com.youdao.logstats.manager;

import android.content.Context;

import java.util.HashMap;

import server.DefaultServer;
import util.Settings;

public final class LogConfig {

    public Builder builder;
    /**
     * batchLog and deviceId start as the literal text "null", not as null references.
     */
    public String batchLog = "null";
    public String deviceId = "null";
    public static volatile String url;


    private LogConfig() {
    }

    private LogConfig(Builder builder) {
        this.builder = builder;
    }


    public final void flush() {
    }

    public static final class Builder {
        public String appKey;
        public String vendor;
        public final int maxRetries;
        public final int connectTimeout;
        public int readTimeout;
        public String sessionId;
        public final boolean enabled;
        public final Context context;
        public final int writeTimeout;
        public int maxBatchSize;
        public final String dbName;
        public boolean debug;
        public final HashMap servers;

        /**
         * The context must not be null. Only its application context is kept, and an
         * IllegalStateException is thrown if that is null.
         */
        public Builder(Context context) {
            this.enabled = true;
            this.context = context.getApplicationContext();
            if (this.context == null) {
                throw new IllegalStateException("context can not be null");
            } else {
                // connectTimeout, writeTimeout, maxRetries and dbName are final and fixed here.
                // readTimeout and maxBatchSize (50) can still be changed after construction.
                this.connectTimeout = 10000;
                this.readTimeout = 30000;
                this.writeTimeout = 60000;
                this.maxBatchSize = 50;
                this.maxRetries = 10;
                this.dbName = "com_youdao_logstats.db";
                this.debug = false;
                this.servers = new HashMap();
                Settings settings = Settings.get(context);
                this.vendor = settings.getString("YDSTATS_VENDOR");
                this.appKey = settings.getString("YDSTATS_APP_KEY");
                // The key matches the one LogStats passes to recordEvent, so events sent there
                // find this server.
                this.servers.put("com.youdao.logstats.default_server", new DefaultServer());
            }
        }
    }
}
