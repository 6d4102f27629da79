/*
 * Wraps a one-argument function as a LiveData Observer, taking equals and hashCode from that
 * function so separate wrappers of one function match.
 */
package jawab.soal.matematika.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserverWrapper(
    @JvmField val function: (p1: Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        val functionAdapter = other as? FunctionAdapter
        // A plain Observer that is not a FunctionAdapter never compares equal, even if it behaves
        // the same.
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
