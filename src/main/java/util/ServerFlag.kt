package util

/**
 * Picks the test server's URL or the release one. The switch behind it is the debug screen's
 * server setting, which is not in the build yet, so the release URL is taken.
 */
fun chooseByFlag(test: String, release: String): String = release
