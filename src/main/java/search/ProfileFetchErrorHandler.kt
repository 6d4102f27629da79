/*
 * Passes a failed profile fetch's message, or an empty string when none, to the optional callback.
 */
package search

class ProfileFetchErrorHandler(val callback: ResultCallback?)
    : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        callback?.onResult(t.message.orEmpty())
    }
}
