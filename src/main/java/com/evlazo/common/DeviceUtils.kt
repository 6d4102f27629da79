/*
 * Builds a device identifier once, caches it in the default shared preferences, and returns it on
 * later calls; it also sanitizes the device model name.
 */
package com.evlazo.common

import android.content.Context
import android.os.Build
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Base64
import java.net.URLEncoder

/** Device id and model helpers. */
object DeviceUtils {
    fun generateDeviceId(): String {
        // Trims spaces and control characters from both ends and keeps at most the first 20
        // characters of the serial.
        val serial: String = (Build.SERIAL ?: "").trim { it <= ' ' }.let {
            if (it.length > 20) it.substring(0..19) else it
        }
        val androidId = ContextProvider.appContext.run { Settings.Secure.getString(this?.contentResolver, Settings.Secure.ANDROID_ID) }
        // The id is the tab-joined ANDROID_ID and serial, Base64-encoded on one line and then
        // URL-encoded.
        return URLEncoder.encode(
            Base64.encodeToString("\t\t$androidId\t$serial".toByteArray(), Base64.NO_WRAP)
        )
    }

    fun getDeviceId(): String {
        // Without an application context no id can be read or stored, so the result is empty.
        val context: Context = ContextProvider.appContext ?: return ""
        var id = PreferenceManager.getDefaultSharedPreferences(context).getString("deviceId", "")
        if (id.isNullOrEmpty()) {
            id = generateDeviceId()
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("deviceId", id).apply()
        }
        return id
    }

    fun getDeviceModel(): String {
        val model = Build.MODEL
        val builder = StringBuilder()
        // Keeps ASCII letters, digits and . _ - /, turns spaces into underscores and drops
        // everything else, so "Pixel 7 (Pro)" becomes "Pixel_7_Pro".
        model.toCharArray().forEach {
            when (it) {
                in 'a'..'z',// 小写英文字母
                in 'A'..'Z',// 大写英文字母
                in '0'..'9',// 数字
                '.',
                '_',
                '-',
                '/' -> builder.append(it)
                ' ' -> builder.append('_')// 空格
            }
        }

        return builder.toString()
    }
}
