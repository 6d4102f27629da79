/*
 * Creates an intercepted coroutine from a suspending block, receiver and completion, and passes it
 * to le.j_2.a; any throwable goes to completion as a failure and is rethrown.
 */
package app.coroutine

import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

object CoroutineStarter {
    fun startCoroutine(
        block: suspend ge.a_2.() -> Any?,
        receiver: ge.a_2,
        completion: ge.a_2
    ) {
        try {
            val startedBlock = block.createCoroutineUnintercepted(receiver, completion)
                .intercepted()
            le.j_2.a(startedBlock, Result.success(Unit), null)
        } catch (e: Throwable) {
            completion.resumeWith(Result.failure(e))
            throw e
        }
    }
}
