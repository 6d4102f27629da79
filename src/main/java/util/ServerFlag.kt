package util

import debug.DebugSettings

/**
 * Picks the test server's URL or the release one by the debug screen's server switch.
 */
fun chooseByFlag(test: String, release: String): String = if (DebugSettings.server) test else release
