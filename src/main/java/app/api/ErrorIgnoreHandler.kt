/*
 * A singleton callback that takes any Throwable and discards it.
 */
package app.api

object ErrorIgnoreHandler : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        // 忽略
    }
}
