/*
 * Shared helpers. They close a Closeable while keeping a pending error, word a day count as months
 * and days, and report an API call's timing and failure details to the event log manager. They
 * also resolve a photo Uri from an incoming intent and record its source in photoSourceCode.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.evlazo.common.NetworkUtils
import com.youdao.logstats.manager.LogStats
import com.youdao.logstats.manager.YDLogManager
import app.device.DeviceInfo
import log.Logger
import android.util.Log
import jawab.soal.matematika.R
import java.io.Closeable

object CommonUtils {
    /**
     * Default 16. extractSharedUri sets 18 for a shared stream Uri, 16 for a local
     * answered-temp.jpg file Uri and 17 for any other Uri. It leaves the value unchanged when it
     * finds no Uri.
     */
    @JvmField
    var photoSourceCode = 16

    /**
     * With no pending throwable, a close failure propagates; otherwise it is attached to
     * suppressed so the original error is kept, as try-with-resources does. A null obj is ignored.
     */
    fun closeQuietly(obj: Closeable?, suppressed: Throwable?) {
        if (obj != null) {
            if (suppressed == null) {
                obj.close()
            } else {
                try {
                    obj.close()
                } catch (e: Throwable) {
                    suppressed.addSuppressed(e)
                }
            }
        }
    }


    /** The reward text: a number of days from remote config, as formatDuration words it. */
    fun formatText(context: Context, days: String): String = formatDuration(context, days.toIntOrNull() ?: 0)

    /**
     * Splits duration into 30-day months and leftover days; the singular word is used only for
     * exactly 1. Example: 45 gives 1 month and 15 days joined by a space, 60 gives just 2 months,
     * and 0 gives "0" plus the singular day word. Negative values split the same way, so -45
     * yields -1 and -15, both plural.
     */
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
        // lowercase() uses Locale.ROOT, so the result does not depend on the device locale.
        return str.lowercase()
    }


    /**
     * API call report.
     */
    fun reportApiCall(
        api: String?, startTime: Long,
        result: String?, failMessage: String?, ip: String?, form: JsonObject?,
    ) {
        val attributes = hashMapOf<String, String?>("api" to api)
        // Elapsed milliseconds, assuming startTime came from System.currentTimeMillis().
        attributes["responseTime"] = (System.currentTimeMillis() - startTime).toString()
        attributes["startTime"] = startTime.toString()
        attributes["result"] = result
        attributes["network"] = NetworkUtils.getNetworkTypeName()
        val traceMap = HashMap<String, Any?>()
        traceMap["id"] = DeviceInfo.deviceId
        // ip and form reach the trace only together with a failMessage; on success the trace holds
        // just the device id.
        if (failMessage != null) {
            traceMap["failMessage"] = failMessage
            if (ip != null) {
                traceMap["ip"] = ip
            }
            if (form != null) {
                traceMap["forms"] = form.toString()
            }
        }
        // The trace map is sent as a single JSON string attribute.
        attributes["trace"] = Gson().toJson(traceMap)
        attributes["event_id"] = "yd_api_call"
        // Before the stats library is initialised, the event is not recorded; only a
        // not-initialised notice is logged.
        if (!LogStats.initialized) {
            LogStats.logNotInitialized("doEvent")
        } else {
            val manager = YDLogManager.getInstance()
            val eventId: String?
            if (!attributes.containsKey("event_id")) {
                // Infer the event id from the first known key present in the map
                var inferredId: String? = null
                for (key in manager.eventIdKeys) {
                    if (attributes.containsKey(key)) {
                        inferredId = StringBuilder(key).append("_").append(attributes[key]).toString()
                        break
                    }
                }
                if (inferredId == null) {
                    val config = YDLogManager.config.builder
                    if (config.debug) {
                        Toast.makeText(config.context,
                            "\u4ea7\u751f\u4e86\u6ca1\u6709event_id\u7684\u65e5\u5fd7\uff01\u8be6\u89c1LOG",
                            Toast.LENGTH_LONG).show()
                        Logger.warn("c",
                            "\u4ea7\u751f\u4e86\u65e0\u6cd5\u63a8\u65adevent_id\u7684\u65e5\u5fd7\uff0c\u65e5\u5fd7\u5185\u5bb9\uff1a\n" +
                                attributes.toString() + ", \n\u8c03\u7528\u8def\u5f84\uff1a\n" +
                                Log.getStackTraceString(Exception("for call stack")))
                    }
                    inferredId = "unknown"
                }
                eventId = inferredId
            } else {
                // The id is removed from the map so it is passed as the event id and not also sent
                // as an attribute.
                eventId = attributes.remove("event_id")
            }
            // A numeric "duration" attribute becomes the event duration; a missing or unparseable
            // one gives null.
            val duration: Long? = if (attributes.containsKey("duration")) {
                try {
                    attributes["duration"]?.toLong()
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
            // Records the event under "legacy_server" with the remaining attributes.
            manager.recordEvent("legacy_server", eventId, duration, attributes, null)
        }
    }


    /**
     * Because it is declared inside CommonUtils, this extension is only callable within that
     * scope, for example via with(CommonUtils). ACTION_SEND intents read EXTRA_STREAM and other
     * intents read the PHOTO_KEY string. A send intent without a Uri stream therefore returns null
     * even if PHOTO_KEY is set.
     */
    fun Intent.extractSharedUri(): Uri? {
        // Check if this intent is the result of sharing a photo
        val isShared = action == Intent.ACTION_SEND

        // Resolve the photo Uri from the appropriate source
        return if (isShared) {
            (getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)
                ?.also { photoSourceCode = 18 }  // shared content URI
        } else {
            getStringExtra("PHOTO_KEY")?.let { Uri.parse(it) }
                ?.also {
                    val path = it.path
                    // The path match ignores case, so a file Uri ending in ANSWERED-TEMP.JPG also
                    // gives 16; a content Uri gives 17.
                    photoSourceCode = if (it.scheme == "file" && path != null
                            && path.endsWith("answered-temp.jpg", true)
                    ) {
                        16  // local "answered-temp.jpg" file
                    } else {
                        17
                    }
                }
        }
    }
}
