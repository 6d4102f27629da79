package debug

/**
 * The debug screen's flags (DebugConfigActivity). They live for the process; [store] keeps the
 * values last written to the preferences, so a switch writes only when its value changes.
 */
object DebugSettings {
    var server = false
    var log = false
    var phonePrefix = false
    var lockMask = false
    var enabled = false
    var disabled = false
    /** Show every answer as a marked (locked) or flagged (unlocked) one (SearchResult). */
    var markAnswers = false
    var flagAnswers = false

    object store {
        var server = false
        var log = false
        var phonePrefix = false
        var lockMask = false
    }
}
