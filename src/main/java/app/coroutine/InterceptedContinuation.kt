package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

internal abstract class InterceptedContinuation : BaseContinuation {
    /**
     * Excluded from serialization.
     */
    @Transient
    private var intercepted: Continuation<Any?>? = null

    /**
     * Null only when no context and no completion were given; reading context then throws
     * NullPointerException.
     */
    private val _context: CoroutineContext?

    constructor(completion: Continuation<Any?>?) : super(completion) {
        _context = completion?.context
    }

    constructor(completion: Continuation<Any?>?, context: CoroutineContext?) : super(completion) {
        _context = context
    }

    override val context: CoroutineContext
        get() = _context!!

    // Wraps this continuation with the context's interceptor once and caches the result
    fun intercepted(): Continuation<Any?> =
        intercepted
            ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
                .also { intercepted = it }

    // Hands the intercepted continuation back to the interceptor and marks it as released
    override fun releaseIntercepted() {
        val intercepted = intercepted
        // Nothing to release when intercepted() was never called or no interceptor wrapped this.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        // After release, intercepted() returns CompletedContinuation instead of wrapping again.
        this.intercepted = CompletedContinuation
    }
}
