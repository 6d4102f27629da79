/*
 * Owns one FirebaseRemoteConfig and configures it once, when the object is first used. It first
 * applies a one-hour minimum fetch interval, then loads in-app defaults parsed from a bundled XML
 * resource whose entry elements hold key and value tags. The instance is lazy, but init reads it
 * straight away, so it is created during object initialization. Callers then read values through
 * config, getString and getIntValue, and run fetch-and-activate through addFetchSuccessListener.
 */
package app.remoteconfig

import com.evlazo.common.ContextProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

object RemoteConfigHolder {

    private val configLazy: Lazy<FirebaseRemoteConfig> = lazy(ConfigInstanceProvider)

    init {
        run {
            // Settings come from ConfigSettingsInitializer applied to a fresh builder; the task
            // from setConfigSettingsAsync is not awaited.
            val builder = FirebaseRemoteConfigSettings.Builder()
            ConfigSettingsInitializer.invoke(builder)
            val configSettings = builder.build()
            val instance = configLazy.value
            instance.setConfigSettingsAsync(configSettings)
        }
        run {
            val instance = configLazy.value
            val app = ContextProvider.appContext
            // Stays empty if the resource is missing, so setDefaultsAsync then gets an empty map.
            val xmlMap = HashMap<String, Any>()
            // 从 XML 资源读取默认配置
            try {
                // Defaults come from a bundled XML resource; without an app context or its
                // resources, parsing is skipped and the error is only logged.
                val xml = app?.resources?.getXml(2132148230)
                if (xml == null) {
                    android.util.Log.e(
                        "FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML."
                    )
                } else {
                    // currentTag names the element whose text is being read; currentKey and
                    // currentValue collect one entry until its closing tag.
                    var currentTag: String? = null
                    var currentKey: String? = null
                    var currentValue: String? = null
                    var eventType = xml.eventType
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            currentTag = xml.name
                        } else if (eventType == XmlPullParser.END_TAG) {
                            // A closing entry stores the pair only if both key and value were
                            // seen, then clears both so they cannot carry into the next entry. For
                            // example, key a with value 1 stores a to "1", while an entry missing
                            // its value logs a warning and stores nothing.
                            if (xml.name == "entry") {
                                if (currentKey != null && currentValue != null) {
                                    xmlMap[currentKey] = currentValue
                                } else {
                                    android.util.Log.w(
                                        "FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag."
                                    )
                                }
                                currentKey = null
                                currentValue = null
                            }
                            // Every end tag clears currentTag, so text after a closing key or
                            // value tag is ignored; text directly inside another open tag, such as
                            // entry, logs a warning.
                            currentTag = null
                        } else if (eventType == XmlPullParser.TEXT && currentTag != null) {
                            when (currentTag) {
                                "key" -> currentKey = xml.text
                                "value" -> currentValue = xml.text
                                else -> android.util.Log.w(
                                    "FirebaseRemoteConfig",
                                    "Encountered an unexpected tag while parsing the defaults XML."
                                )
                            }
                        }
                        // next can throw XmlPullParserException or IOException, which the catches
                        // below handle.
                        eventType = xml.next()
                    }
                }
            } catch (e: XmlPullParserException) {
                // Errors are only logged; entries parsed before the error stay in xmlMap and still
                // become defaults.
                android.util.Log.e(
                    "FirebaseRemoteConfig",
                    "Encountered an error while parsing the defaults XML file.",
                    e
                )
            } catch (e: IOException) {
                android.util.Log.e(
                    "FirebaseRemoteConfig",
                    "Encountered an error while parsing the defaults XML file.",
                    e
                )
            }
            // Stores the defaults; the returned task is not awaited.
            instance.setDefaultsAsync(xmlMap)
        }
    }

    // ========== 公开 API ==========

    val config: FirebaseRemoteConfig
        get() = configLazy.value

    /**
     * 监听远程配置拉取成功。
     *
     * @param onFetchSuccess 拉取成功回调，参数为远程配置实例
     */
    fun addFetchSuccessListener(onFetchSuccess: (FirebaseRemoteConfig) -> Unit) {
        // A failed fetch never calls onFetchSuccess.
        config.fetchAndActivate().addOnSuccessListener { onFetchSuccess(config) }
    }

    /**
     * 获取 String 类型的远程配置值。
     *
     * @param key 配置键名
     * @return 配置值
     */
    fun getString(key: String): String = config.getString(key)

    /**
     * 获取 Int 类型的远程配置值。
     *
     * @param key 配置键名
     * @return 配置值，激活值与默认值中都没有时返回 0
     */
    fun getIntValue(key: String?): Int {
        // toInt keeps only the low 32 bits, so values beyond the Int range wrap: 4294967297
        // becomes 1.
        val value: Long = config.getLong(key)
        return value.toInt()
    }
}
