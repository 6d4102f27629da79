/*
 * Reads, writes and removes string entries in the default SharedPreferences, using a Context
 * stored once by init. init must run before any other method. Every accessor is synchronized on
 * the class.
 */
package com.youdao.ydaccount.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * desc 全局的SP
 */
public class LoginPrefUtil {

    /**
     * Stays null until init is called, and every accessor passes it to
     * getDefaultSharedPreferences.
     */
    private static Context sContext;

    public static void init(Context context) {
        LoginPrefUtil.sContext = context;
    }

    public static synchronized String getString(String key, String defValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
        return sp.getString(key, defValue);
    }

    public static synchronized void putString(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
        // commit writes synchronously, so the value is stored when the call returns.
        sp.edit().putString(key, value).commit();
    }

    public static synchronized void remove(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
        sp.edit().remove(key).commit();
    }
}
