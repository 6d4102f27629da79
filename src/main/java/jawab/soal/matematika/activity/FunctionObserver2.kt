/*
 * Adapts a one-argument function to a LiveData Observer whose equality and hash follow the wrapped
 * function, so two wrappers of the same function compare equal.
 */
package jawab.soal.matematika.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver2(
    @JvmField val function: (p1: Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        val functionAdapter = other as? FunctionAdapter
        // Equal only to another Observer that is also a FunctionAdapter and whose delegate equals
        // this function.
        return if (other is Observer<*> && functionAdapter != null) {
            function == functionAdapter.functionDelegate
        } else false
    }

    override val functionDelegate: Function<*>
        get() = function

    override fun hashCode(): Int = function.hashCode()

    override fun onChanged(value: Any?) {
        function(value)
    }
}
