/*
 * Callback pairing a string result handler with a separate finish notification.
 */
package search

interface ResultCallback {
    fun onResult(result: String)
    fun onFinished()
}
