/*
 * Turns a nullable action into a callback that does nothing when the action is absent.
 */
package app.subscription

class OptionalActionWrapper(private val callback: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        callback?.invoke()
    }
}
