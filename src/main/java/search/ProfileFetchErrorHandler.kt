package search

/**
 * Forwards the throwable's message, which may be null, to onResult. Nothing is retried.
 */
class ProfileFetchErrorHandler(val callback: ResultCallback?)
    : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        t.message
        callback?.onResult(t.message.orEmpty())
    }
}
