/*
 * Reads the screen width and the primary language code from the system-wide Resources, so the
 * results follow the device configuration and not any app-level override.
 */
package com.evlazo.common

import android.content.res.Resources
import android.os.Build

object DisplayLocaleUtils {
    @JvmStatic
    fun getScreenWidth() : Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getLanguageCode(): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Resources.getSystem().configuration.locales.get(0).language
    } else {
        @Suppress("DEPRECATION")
        Resources.getSystem().configuration.locale.language
    }.let { lang ->
        when (lang) {
            "in" -> "id"
            else -> lang
        }
    }
}
