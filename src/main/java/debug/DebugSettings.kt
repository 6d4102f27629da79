/*
 * Process-wide flags for debug behaviour, read directly by other code. The nested store keeps four
 * of them for comparison before writing.
 */
package debug

/**
 * The debug screen's flags (DebugConfigActivity). They live for the process; [store] keeps the
 * values last written to the preferences, so a switch writes only when its value changes.
 */
object DebugSettings {
    var server = false
    var log = false
    var phonePrefix = false
    /** "Lock answers": every answer of a search shows as marked (locked) (SearchResult). */
    var lockMask = false
    var enabled = false
    var disabled = false
    /** Every answer that is not marked shows as flagged (unlocked) (SearchResult). */
    var flagAnswers = false

    /**
     * No stored copy exists for enabled, disabled or flagAnswers.
     */
    object store {
        var server = false
        var log = false
        var phonePrefix = false
        var lockMask = false
    }
}
