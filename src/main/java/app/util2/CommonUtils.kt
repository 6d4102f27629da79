package app.util2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.provider.Settings
import android.widget.Toast
import collections.MapUtils
import logging.Logger
import com.google.android.gms.internal.ads.zzbgg
import com.google.android.gms.internal.ads.zzccl
import com.google.gson.Gson
import com.google.gson.l_2
import com.evlazo.common.NetworkUtils
import com.youdao.logstats.manager.LogStats
import com.youdao.logstats.manager.LogStatsManager
import errors.ExceptionSuppressor
import app.device.DeviceInfo
import adinfo.AdDebugInfo
import adconfig.AdDebugLogConfig
import adlog.AdDebugState
import adlog.AdLogger
import strings.StringHelper
import trace.StackTraceUtils
import jawab.soal.matematika.R
import java.io.Closeable
import kotlin.reflect.KClass
import kotlin.jvm.internal.ClassBasedDeclarationContainer

@JvmField
var photoSourceCode = 16

fun closeQuietly(obj: Closeable?, suppressed: Throwable?) {
    if (obj != null) {
        if (suppressed == null) {
            obj.close()
        } else {
            try {
                obj.close()
            } catch (th2: Throwable) {
                ExceptionSuppressor.suppress(suppressed, th2)
            }
        }
    }
}


fun formatDuration(context: Context, duration: Int): String {
    var str: String
    if (duration == 0) {
        str = duration.toString() + " " + context.resources.getString(R.string.teach_day)
    } else {
        val monthDays = 30
        val monthText = context.resources.getString(R.string.teach_month_singular)
        val monthPluralText = context.resources.getString(R.string.teach_month_plural)
        val dayText = context.resources.getString(R.string.teach_day)
        val dayPluralText = context.resources.getString(R.string.teach_days)
        val months = duration / monthDays
        val days = duration % monthDays
        val monthStr = if (months != 0) {
            if (months != 1) {
                months.toString() + " " + monthPluralText
            } else {
                months.toString() + " " + monthText
            }
        } else {
            ""
        }
        val dayStr = if (days != 0) {
            if (days != 1) {
                days.toString() + " " + dayPluralText
            } else {
                days.toString() + " " + dayText
            }
        } else {
            ""
        }
        str = if (monthStr.length == 0) {
            dayStr
        } else if (dayStr.length == 0) {
            monthStr
        } else {
            "$monthStr $dayStr"
        }
    }
    return str.toLowerCase()
}


@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.javaClass: Class<T>
    get() {
        val jClass = (this as ClassBasedDeclarationContainer).jClass
        if (!jClass.isPrimitive) return jClass as Class<T>

        return when(jClass.name) {
            "double" -> Double::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "void" -> java.lang.Void::class.java
            "boolean" -> Boolean::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "short" -> Short::class.javaObjectType
            else -> jClass
        } as Class<T>
    }


/**
 * Last element of the progression from [value] towards [last] with the given [step].
 */
fun alignToStep(
    value: Int,
    last: Int,
    step: Int
): Int {
    var last = last
    if (step > 0) {
        if (value < last) {
            last -= (last.mod(step) - value.mod(step)).mod(step)
        }
    } else {
        if (step == 0)
            throw IllegalArgumentException("Step is zero.")

        if (value > last) {
            last += (value.mod(-step) - last.mod(-step)).mod(-step)
        }
    }

    return last
}


/**
 * API call report.
 */
fun reportApiCall(
    api: String?, startTime: Long,
    result: String?, failMessage: String?, ip: String?, form: l_2?,
) {
    val augs = MapUtils.newHashMap("api", api)
    augs["responseTime"] = (System.currentTimeMillis() - startTime).toString()
    augs["startTime"] = startTime.toString()
    augs["result"] = result
    augs["network"] = NetworkUtils.getNetworkTypeName()
    val traceMap = HashMap<String, Any?>()
    traceMap["id"] = DeviceInfo.deviceId
    if (failMessage != null) {
        traceMap["failMessage"] = failMessage
        if (ip != null) {
            traceMap["ip"] = ip
        }
        if (form != null) {
            traceMap["forms"] = form.toString()
        }
    }
    val trace = Gson().toJson(traceMap)
    augs["trace"] = trace
    augs["event_id"] = "yd_api_call"
    if (!LogStats.initialized) {
        LogStats.reportNotInitialized("doEvent")
    } else {
        val manager = LogStatsManager.getInstance()
        val eventId: String?
        if (!augs.containsKey("event_id")) {
            // Infer the event id from the first known key present in the map
            var inferredId: String? = null
            for (key in manager.eventIdKeys) {
                if (augs.containsKey(key)) {
                    inferredId = StringHelper.builderOf(key, "_").append(augs[key]).toString()
                    break
                }
            }
            if (inferredId == null) {
                val config = LogStatsManager.settings.config
                if (config.debugMode) {
                    Toast.makeText(config.context,
                        "\u4ea7\u751f\u4e86\u6ca1\u6709event_id\u7684\u65e5\u5fd7\uff01\u8be6\u89c1LOG",
                        Toast.LENGTH_LONG).show()
                    Logger.log("c",
                        "\u4ea7\u751f\u4e86\u65e0\u6cd5\u63a8\u65adevent_id\u7684\u65e5\u5fd7\uff0c\u65e5\u5fd7\u5185\u5bb9\uff1a\n" +
                            augs.toString() + ", \n\u8c03\u7528\u8def\u5f84\uff1a\n" +
                            StackTraceUtils.getStackTraceString(Exception("for call stack")))
                }
                inferredId = "unknown"
            }
            eventId = inferredId
        } else {
            eventId = augs.remove("event_id")
        }
        val duration: Long? = if (augs.containsKey("duration")) {
            try {
                augs["duration"]?.toLong()
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        manager.logEvent("legacy_server", eventId, duration, augs, null)
    }
}


fun Intent.extractSharedUri(): Uri? {
    // Check if this intent is the result of sharing a photo
    val isShared = action == Intent.ACTION_SEND

    // Resolve the photo Uri from the appropriate source
    val uri = if (isShared) {
        (getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)
            ?.also { photoSourceCode = 18 }  // shared content URI
    } else {
        getStringExtra("PHOTO_KEY")?.let { Uri.parse(it) }
            ?.also {
                val path = it.path
                photoSourceCode = if (it.scheme == "file" && path != null
                        && path.endsWith("answered-temp.jpg", true)
                ) {
                    16  // local "answered-temp.jpg" file
                } else {
                    17
                }
            }
    }

    return uri
}


fun updateAdDebugLogging(context: Context) {
    val adDebugState = AdDebugState

    if(!zzbgg.zza.zze())
        return

    // If developer options is disabled, return immediately.
    val enabled = try {
        Settings.Global.getInt(context.contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0)
    } catch (e: Exception) {
        AdLogger.warn("Fail to determine debug setting.", e)
        return
    }
    if (enabled == 0)
        return

    // Read current state of the ads debug log.
    val debugLoggingOldState = synchronized(adDebugState.lock) { adDebugState.enabled }

    if (!debugLoggingOldState) {
        val info: AdDebugInfo = AdDebugLogConfig(context).zzb()
        AdLogger.info("Updating ad debug logging enablement.")
        zzccl.zza(info, "AdDebugLogUpdater.updateEnablement")
    }
}
