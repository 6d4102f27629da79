/*
 * Resumes a waiting coroutine once a task completes: a failure is rethrown, a cancelled task
 * cancels the continuation, and otherwise the task's result is returned.
 */
package tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 将任务完成结果转交给协程
 */
internal class TaskCompletionListener<TResult>(
    private val continuation: CancellableContinuation<TResult>
) : OnCompleteListener<TResult> {
    override fun onComplete(task: Task<TResult>) {
        val exception = task.exception
        // The exception is checked before cancellation, so a task with both resumes with its
        // exception.
        when {
            exception != null -> {
                continuation.resumeWithException(exception)
            }
            task.isCanceled -> continuation.cancel()
            else -> {
                continuation.resume(task.result)
            }
        }
    }
}
