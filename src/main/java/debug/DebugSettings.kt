package debug

/** Switches of the debug screen. */
object DebugSettings {
    /** Phone login uses the +86 prefix whatever country is picked. */
    var phonePrefix: Boolean = false
}
