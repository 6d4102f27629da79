/*
 * Holds guide flags. enabled lives only in memory and resets on each process start, while
 * tapTipShown reads or writes a preference on every access.
 */
package app.guide

import com.evlazo.common.PrefsUtils

object GuideState {
    @JvmField
    var enabled: Boolean = false

    /** Whether the OCR screen's "tap a word" tip was shown once (kept across starts). */
    var tapTipShown: Boolean
        get() = PrefsUtils.getBooleanPref("ocr_tap_tip_shown", false)
        set(value) { PrefsUtils.putBooleanPref("ocr_tap_tip_shown", value) }
}
