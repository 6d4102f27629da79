/*
 * Bridges Gson and org.json. Objects and typed lists are written by Gson as JSON text and reparsed
 * into JSONObject or JSONArray. The reverse path turns JSON text or org.json values back into
 * objects through Gson. Every call builds a fresh Gson, so nothing is shared. Each method catches
 * exceptions, prints the stack trace and returns null, so null means either no input or failure.
 */
package com.youdao.ydaccount.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc 使用Gson 封装对象转json
 */
public class JsonUtil {

    /**
     * Serialises using the declared clazz, not the runtime subclass. A null object becomes the
     * text "null", which JSONObject rejects, so the result is null.
     */
    public static <T> JSONObject getJSObj(T object, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            String str = gson.toJson(object, clazz);
            return new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> JSONArray getJSArray(List<T> objects, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            // Builds the runtime type List<clazz>; with a bare List.class Gson would not know the
            // element type.
            Type type = TypeToken.getParameterized(List.class, clazz).getType();
            String str = gson.toJson(objects, type);
            return new JSONArray(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null returns null directly instead of Gson's literal text "null".
     */
    public static <T> String getString(T object, Class<T> clazz) {
        if (object == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.toJson(object, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same List<clazz> type as getJSArray but returns the JSON text without parsing it
     * into a JSONArray.
     */
    public static <T> String getString(List<T> objects, Class<T> clazz) {
        if (objects == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            Type type = TypeToken.getParameterized(List.class, clazz).getType();
            return gson.toJson(objects, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Round-trips through the JSONObject's text, so Gson parses it again; JSON that cannot be read
     * as clazz yields null.
     */
    public static <T> T getObj(JSONObject jsonObject, Class<T> clazz) {
        if (jsonObject == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            String data = jsonObject.toString();
            return gson.fromJson(data, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * There is no null check here, unlike the JSONObject overload; Gson itself returns null for
     * null or empty text.
     */
    public static <T> T getObj(String jsonResult, Class<T> clazz) {
        T t;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(jsonResult, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }

    /**
     * The cast of the TypeToken-based result is unchecked, hence the suppression. A null jsonArray
     * throws inside the try, so the method returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(JSONArray jsonArray, Class<T> clazz) {
        List<T> list;
        try {
            Gson gson = new Gson();
            Type type = TypeToken.getParameterized(List.class, clazz).getType();
            String data = jsonArray.toString();
            list = (List<T>) gson.fromJson(data, TypeToken.get(type));

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Same as the JSONArray overload but starts from raw text; malformed JSON gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(String jsonResult, Class<T> clazz) {
        List<T> list;
        try {
            Gson gson = new Gson();
            Type type = TypeToken.getParameterized(List.class, clazz).getType();
            list = (List<T>) gson.fromJson(jsonResult, TypeToken.get(type));

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
}
