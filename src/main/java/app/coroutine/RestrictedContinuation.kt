/*
 * Base continuation whose context is always EmptyCoroutineContext. Construction throws
 * IllegalArgumentException when a non-null completion carries any other context, so no interceptor
 * or other element is ever present.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal abstract class RestrictedContinuation(completion: Continuation<Any?>?) : BaseContinuation(completion) {
    init {
        if (completion != null && completion.context !== EmptyCoroutineContext) {
            throw IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext")
        }
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext
}
