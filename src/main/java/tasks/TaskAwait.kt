package tasks

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException

/**
 * 等待任务结果
 */
suspend fun <T : Any> Task<T>.await(): T {
    // An already completed task is read immediately, so the caller never suspends.
    return if (isComplete) {
        // If the task has already completed, extract the result
        when {
            // Failure takes precedence over cancellation, the same order as the listener.
            exception != null -> throw exception!!
            isCanceled -> throw CancellationException("Task $this was cancelled normally.")
            else -> result
        }
    } else {
        suspendCancellableCoroutine { continuation ->
            // The listener runs directly on the thread that completes the task
            addOnCompleteListener(DirectExecutor, TaskCompletionListener(continuation))
        }
    }
}
