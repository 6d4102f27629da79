/*
 * Reports whether the device has a connected network, and turns the active connection into a short
 * label. Both methods read the deprecated NetworkInfo from ConnectivityManager through the shared
 * ContextProvider context, and give the no-network answer when that context is absent.
 * getNetworkTypeName first reduces the connection to one of the private integer codes, then maps
 * that code to a display string.
 */
package com.evlazo.common

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Proxy
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils


object NetworkUtils {
    /**
     * Internal codes used only to pick the string in getNetworkTypeName; their values never leave
     * this object.
     */
    private const val WAP = 1 // wap network
    private const val NET_2G = 2 // 2G
    private const val NET_3G = 3 // 3G
    private const val NET_WIFI = 4 // wifi
    private const val NET_4G = 5 // 4G
    private const val NET_DISABLE = 0 // no network

    @JvmStatic
    fun isNetworkConnected(): Boolean {
        val context = ContextProvider.appContext ?: return false
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .run {
                // A missing active network counts as disconnected.
                activeNetworkInfo?.isConnected ?: false
            }
    }

    @SuppressLint("InlinedApi")
    @JvmStatic
    fun getNetworkTypeName(): String {
        // check network state,wifi, wap, 2g, 3g or 4g
        return when (ContextProvider.appContext?.let { context ->
            val cm = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            // A null activeNetworkInfo makes the whole chain null, and the trailing elvis turns
            // that into NET_DISABLE.
            cm.activeNetworkInfo?.let { netInfo ->
                if (netInfo.isConnected) {
                    val netType = netInfo.typeName
                    when {
                        // typeName is compared as an exact string, so types such as ETHERNET or
                        // VPN reach the else branch and are reported as disabled.
                        netType == "WIFI" -> NET_WIFI
                        netType == "MOBILE" -> {
                            // An empty default proxy host leads to a check of the radio type; a
                            // set proxy host classifies the connection as WAP.
                            if (TextUtils.isEmpty(Proxy.getDefaultHost())) {
                                when ((context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.let {
                                    try {
                                        // dataNetworkType exists from API 24; reading it can throw
                                        // SecurityException when the app lacks phone-state
                                        // permission, and that case is mapped to unknown.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) it.dataNetworkType else it.networkType
                                    } catch (s: SecurityException) {
                                        TelephonyManager.NETWORK_TYPE_UNKNOWN
                                    }
                                }) {
                                    // For example, LTE gives NET_4G and HSPA gives NET_3G; any
                                    // type not listed here, such as unknown or NR, and a null
                                    // TelephonyManager, fall to NET_DISABLE even though the link
                                    // is connected.
                                    TelephonyManager.NETWORK_TYPE_LTE -> NET_4G
                                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                                    TelephonyManager.NETWORK_TYPE_HSPA,
                                    TelephonyManager.NETWORK_TYPE_HSDPA,
                                    TelephonyManager.NETWORK_TYPE_HSUPA,
                                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                                    TelephonyManager.NETWORK_TYPE_UMTS,
                                    TelephonyManager.NETWORK_TYPE_EHRPD,
                                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                                    TelephonyManager.NETWORK_TYPE_HSPAP -> NET_3G
                                    TelephonyManager.NETWORK_TYPE_CDMA,
                                    TelephonyManager.NETWORK_TYPE_1xRTT,
                                    TelephonyManager.NETWORK_TYPE_GPRS,
                                    TelephonyManager.NETWORK_TYPE_EDGE,
                                    TelephonyManager.NETWORK_TYPE_IDEN -> NET_2G
                                    else -> NET_DISABLE
                                }
                            } else {
                                WAP
                            }
                        }
                        else -> NET_DISABLE
                    }
                } else {
                    NET_DISABLE
                }
            }
        } ?: NET_DISABLE) {
            // The else branch can't be reached with the codes above, but it keeps the when
            // exhaustive.
            NET_DISABLE -> "network disable"
            WAP -> "wap"
            NET_2G -> "2G"
            NET_3G -> "3G"
            NET_WIFI -> "wifi"
            NET_4G -> "4G"
            else -> "-"
        }
    }
}
