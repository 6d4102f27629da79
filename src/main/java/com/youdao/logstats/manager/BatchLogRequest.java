/*
 * Builds the plain batch-log request from the sender's current batch. The URL and headers come
 * from the batch's common settings, and the params are the common params plus the batch fields.
 * Nothing is cached: each getter reads the batch again.
 */
package com.youdao.logstats.manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import request.BaseRequest;

public final class BatchLogRequest extends BaseRequest {

    public final YDLogManager.Sender owner;

    public BatchLogRequest(YDLogManager.Sender owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final int getTimeout() {
        return YDLogManager.config.builder.connectTimeout;
    }

    @Override
    public final String getUrl() {
        // A cast map value, so this is null when server_url is missing.
        return (String) owner.batch.common.params.get("server_url");
    }

    @Override
    public final Map<String, String> getHeaders() {
        return this.owner.batch.common.headers;
    }

    @Override
    public final Map<String, String> getParams() {
        HashMap map = new HashMap();
        map.putAll(this.owner.batch.common.params);
        // Put after the common params, so these keys replace any common param of the same name.
        map.put("method", "batchLog");
        map.put("batchLog", this.owner.batch.batchLog);
        map.put("count", String.valueOf(this.owner.batch.count));
        Map<String, String> sdk = this.owner.batch.sdk;
        if(sdk!=null){
            Iterator iterator = sdk.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String val = (String) entry.getValue();
                String key = (String) entry.getKey();
                // A null sdk value is sent as the text null; each key gets the sdk_ prefix, so
                // version becomes sdk_version.
                if (val == null) {
                    val = "null";
                }
                map.put("sdk_" + key, val);
            }
        }
        if (YDLogManager.config.builder.debug) {
            Log.d("c", "logFullContent: " + map);
        }
        return map;
    }
}
