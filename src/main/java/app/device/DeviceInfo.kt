/*
 * Gathers device and app details once, when the object is first accessed, and exposes them as
 * request parameters. The init block strips odd characters from the model name, URL-encodes the OS
 * release, and reads package info, a FLAVOR meta-data value and the screen's pixel size from the
 * application context. It also loads or creates a persisted device id. buildParams then copies
 * these into a map that is built on the first call and reused afterwards.
 */
package app.device

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.evlazo.common.ContextProvider
import com.evlazo.common.DeviceUtils
import com.evlazo.common.PrefsUtils
import java.net.URLEncoder

object DeviceInfo {
    val model: String // Android 设备型号
    val release: String // Android 版本号
    val screenSize: String? // 屏幕信息
    val packageInfo: PackageInfo? // 应用包信息
    val flavor: String? // 构建渠道
    val deviceId: String // 设备 Id
    private var cache: HashMap<String, String?>? = null // phone info cache

    init {
        val modelOrigin = Build.MODEL

        // 只保留字母、数字和 . _ - /，空格替换为 _
        val sb = StringBuilder()
        // Example: "Pixel 7 Pro (5G)" becomes "Pixel_7_Pro_5G", because spaces turn into
        // underscores and the brackets are dropped.
        for (c in modelOrigin.toCharArray()) {
            when (c) {
                in 'a'..'z' -> {
                    sb.append(c)
                }
                in 'A'..'Z' -> {
                    sb.append(c)
                }
                in '0'..'9' -> {
                    sb.append(c)
                }
                '.','_','-','/' -> {
                    sb.append(c)
                }
                ' ' -> {
                    sb.append('_')
                }
                else -> continue
            }
        }
        model = sb.toString()

        release = URLEncoder.encode(Build.VERSION.RELEASE)

        val ctx = ContextProvider.appContext
        var packageInfo : PackageInfo? = null
        var flavor : String? = null
        var screenSize : String? = null
        // Without an application context, packageInfo, flavor and screenSize all stay null.
        if (ctx != null) {
            try {
                packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                val appInfo = ctx.packageManager?.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
                // A missing FLAVOR entry gives an empty string, while a NameNotFoundException
                // leaves flavor null.
                flavor = appInfo?.metaData?.getString("FLAVOR") ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
            }

            try {
                val dm = ctx.resources.displayMetrics
                screenSize = "${dm.widthPixels}x${dm.heightPixels}"
            } catch (ignore: NullPointerException) {
            }
        }
        this.packageInfo = packageInfo
        this.flavor = flavor
        this.screenSize = screenSize

        // Reuses the id stored under "deviceId"; if it is absent or empty, a new one is generated
        // and saved so later launches keep it.
        var deviceId = PrefsUtils.getStringPref("deviceId", "") ?: ""
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceUtils.generateDeviceId()
            PrefsUtils.putStringPref("deviceId", deviceId)
        }
        this.deviceId = deviceId
    }

    /**
     * The map is built on the first call and the same instance is returned afterwards, so a caller
     * that mutates it changes later results.
     */
    fun buildParams(): HashMap<String, String?> {
        return cache ?: HashMap<String, String?>().apply {
            put("model", model)
            put("mid", release)
            put("vendor", flavor)
            put("imei", deviceId)
            put("screen", screenSize)
            put("version", packageInfo?.versionName)
            // With no package info this stores the string "null", not a null value.
            put("interversion", packageInfo?.versionCode.toString())
            put("keyfrom", "interqsearch${packageInfo?.versionName}.android")
            put("Pdt", "interqsearch")
            // 添加 deviceId 到参数中
            if (!TextUtils.isEmpty(deviceId)) {
                put("user_id", deviceId)
            }
            val abTest: String? = null
            if (!TextUtils.isEmpty(abTest)) {
                put("abtest", abTest)
            }
            cache = this
        }
    }
}
