/*
 * Shared timestamps for one search; end() logs the milliseconds since startTime under the TimerLog
 * tag.
 */
package timing

import android.util.Log

/** Times a search from the crop to the shown result (ms since the epoch). */
object LoadTimer {
    var startTime: Long = 0L
    var queryStartTime: Long = 0L

    fun end() {
        Log.d("TimerLog", "search took " + (System.currentTimeMillis() - startTime) + " ms")
    }
}
