/*
 * Packs the whole batch into one JSON document and returns it as the request's params under s,
 * with encode and sfv telling the server how s is packed. The JSON holds the common params, the
 * method, the batch as parsed records, and the sdk map. Outside debug, the JSON is encrypted with
 * DES and then Base64-encoded, with encode 0. If that fails, it is sent Base64-encoded only, with
 * encode 1. In debug it goes as raw JSON, also marked encode 1. The URL and timeout come from the
 * log settings.
 */
package com.youdao.logstats.manager;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import request.BaseRequest;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class EncryptedBatchLogRequest extends BaseRequest {

    public final Type type;
    public final YDLogManager.Sender owner;
    public final Gson gson;

    @Override
    public final Map<String, String> getHeaders() {
        return owner.batch.common.headers;
    }

    @Override
    public final Map<String, String> getParams() {
        Map<String, Object> data = new HashMap<>();
        data.putAll(owner.batch.common.params);
        data.put("method", "batchLog");
        try {
            // Parses batchLog with the field gson, whose adapter turns each record into a TreeMap,
            // so record keys come out sorted; text that does not parse is sent as the raw string.
            data.put("batchLog", (List) gson.fromJson(owner.batch.batchLog, type));
        } catch (Exception e) {
            data.put("batchLog", owner.batch.batchLog);
        }
        data.put("sdk", owner.batch.sdk);
        // A plain Gson, shadowing the field, writes the combined map.
        Gson gson = new Gson();
        Type typeToken = new TypeToken<Map<String, Object>>() {
        }.getType();
        String logContent = gson.toJson(data, typeToken);
        if (YDLogManager.config.builder.debug) {
            Log.d("c", "logFullContent: " + logContent);
        }
        String encrypt = null;
        if (!YDLogManager.config.builder.debug) {
            try {
                SecureRandom random = new SecureRandom();
                DESKeySpec keySpec = new DESKeySpec("REPLACE_WITH_DES_KEY".getBytes());
                SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
                // Asking only for DES leaves the mode and padding to the provider's defaults.
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, key, random);
                // Base64.DEFAULT wraps lines, so the result contains newlines.
                encrypt = new StringBuffer(Base64.encodeToString(cipher.doFinal(logContent.getBytes("utf-8")), Base64.DEFAULT)).toString();
            } catch (Exception e) {
                // falls back to the unencrypted form below
            }
        }
        Map<String, String> headerMap = new HashMap<>();
        // encrypt stays null in debug mode or after a failure above.
        if (encrypt == null) {
            if (!YDLogManager.config.builder.debug)
                logContent = new StringBuffer(Base64.encodeToString(logContent.getBytes(), Base64.DEFAULT)).toString();
            headerMap.put("s", logContent);
            headerMap.put("encode", "1");
            headerMap.put("sfv", "1.1");
        } else {
            headerMap.put("s", encrypt);
            headerMap.put("encode", "0");
            headerMap.put("sfv", "1.1");
        }
        return headerMap;
    }

    public EncryptedBatchLogRequest(YDLogManager.Sender owner) {
        this.type = new TypeToken<List<Map<String, Object>>>() {
        }.getType();
        gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>() {
        }.getType(), new JsonDeserializer<TreeMap<String, Object>>() {
            @Override
            public final TreeMap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                TreeMap treeMap = new TreeMap();
                Set<Map.Entry<String, JsonElement>> entries = json.getAsJsonObject().entrySet();
                for (Map.Entry<String, JsonElement> entry : entries) {
                    treeMap.put(entry.getKey(), entry.getValue());
                }
                return treeMap;
            }
        }).create();
        this.owner = owner;

    }

    @Override
    public final int getTimeout() {
        return YDLogManager.config.builder.connectTimeout;
    }

    @Override
    public final String getUrl() {
        return LogConfig.url;
    }


}
