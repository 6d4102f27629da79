package settings

/** Flags of the debug screen: show every answer as a marked (locked) or flagged (unlocked) one. */
object DebugSettings {
    var markAnswers = false
    var flagAnswers = false
}
