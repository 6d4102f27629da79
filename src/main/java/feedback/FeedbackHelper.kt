/*
 * Tracks which positions in a five-search cycle showed the dialog, loaded lazily from preferences.
 */
package feedback

import com.evlazo.common.PrefsUtils
import java.util.BitSet

/** The rhythm of the subject feedback dialog: at most once in each cycle of interval searches. */
object FeedbackHelper {
    val interval: Int = 5

    /** Positions of the current cycle where the dialog showed; the last one is kept in the prefs. */
    val shownPositions: BitSet by lazy {
        BitSet(interval).apply {
            // -1, the default when nothing is stored, sets no bit; only this one stored position
            // comes back after a restart.
            val position = PrefsUtils.getPrefs("feedback_position")?.getInt("feedback_position", -1) ?: -1
            if (position >= 0) set(position)
        }
    }
}
