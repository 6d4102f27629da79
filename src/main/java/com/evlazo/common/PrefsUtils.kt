/*
 * Sends each preference key to one of three private SharedPreferences files named after the
 * package, chosen by key-set membership, and wraps typed reads and writes on that file. Every
 * accessor calls getPrefs for its key, so reads and writes of the same key always reach the same
 * file. Without an application context, writes do nothing and reads fall back.
 */
package com.evlazo.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import prefs.PrefsKeySets

object PrefsUtils {

    @JvmStatic
    fun getPrefs(key: String): SharedPreferences? {
        val suffix = when {
            // Checked in order: a key listed in both sets goes to the appsflyer file.
            PrefsKeySets.appsFlyerKeys.contains(key) -> "_appsflyer"
            PrefsKeySets.versionNameKeys.contains(key) -> "_version_name"
            else -> "_preferences"
        }
        return ContextProvider.appContext?.getSharedPreferences("${ContextProvider.appContext?.packageName}$suffix", Context.MODE_PRIVATE)
    }


    @SuppressLint("ApplySharedPref")
    @JvmStatic
    fun putBooleanPref(key: String, value: Boolean): Unit? {
        return getPrefs(key)?.let {
            // apply saves asynchronously; the returned Unit? is null when no prefs or editor was
            // available.
            it.edit()?.putBoolean(key, value)?.apply()
        }
    }


    @JvmStatic
    fun getBooleanPref(key: String, default: Boolean): Boolean {
        return getPrefs(key)?.getBoolean(key, default)?: default
    }
    @JvmStatic
    fun getStringPref(key: String, default: String?): String? {
        // Unlike getBooleanPref, this returns null rather than the default when no context is
        // available.
        return getPrefs(key)?.getString(key, default)
    }
    @JvmStatic
    fun putIntPref(value: Int, key: String) {
        getPrefs(key)?.let {
            it.edit()?.putInt(key, value)?.apply()
        }
    }
    @SuppressLint("ApplySharedPref")
    @JvmStatic
    fun putStringPref(key: String, value: String?) {
        getPrefs(key)?.let {
            it.edit()?.putString(key, value)?.apply()
        }
    }

}
