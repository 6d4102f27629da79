package com.youdao.ydaccount.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import n8.a_2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc 使用Gson 封装对象转json
 */
public class JsonUtil {

    public static <T> JSONObject getJSObj(T object, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            String str = gson.k(object, clazz);
            return new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> JSONArray getJSArray(List<T> objects, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            Type type = new a_2<List<T>>() {
            }.getType();
            String str = gson.k(objects, type);
            return new JSONArray(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> String getString(T object, Class<T> clazz) {
        if (object == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.k(object, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> String getString(List<T> objects, Class<T> clazz) {
        if (objects == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            Type type = new a_2<List<T>>() {
            }.getType();
            return gson.k(objects, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T getObj(JSONObject jsonObject, Class<T> clazz) {
        if (jsonObject == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            String data = jsonObject.toString();
            return gson.c(clazz, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> T getObj(String jsonResult, Class<T> clazz) {
        T t;
        try {
            Gson gson = new Gson();
            t = gson.c(clazz, jsonResult);
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(JSONArray jsonArray, Class<T> clazz) {
        List<T> list;
        try {
            Gson gson = new Gson();
            Type type = new a_2<List<T>>() {
            }.getType();
            String data = jsonArray.toString();
            list = (List<T>) gson.d(data, a_2.get(type));

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(String jsonResult, Class<T> clazz) {
        List<T> list;
        try {
            Gson gson = new Gson();
            Type type = new a_2<List<T>>() {
            }.getType();
            list = (List<T>) gson.d(jsonResult, a_2.get(type));

        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
}
