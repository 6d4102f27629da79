/*
 * Calls Throwable.addSuppressed through reflection, so the call still runs on runtimes that may
 * lack that method. The Method is looked up once, when AddSuppressedHolder is first used; if the
 * lookup finds nothing, every call does nothing.
 */
package app.util

import java.lang.reflect.Method

open class ThrowableSuppressor {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Method.invoke wraps errors thrown by addSuppressed, such as self-suppression, in
        // InvocationTargetException.
        AddSuppressedHolder.addSuppressedMethod?.invoke(cause, exception);
    }

    object AddSuppressedHolder {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            var addSuppressedMethod: Method? = null
            for (i in methods.indices) {
                val method = methods[i]
                if (method.name == "addSuppressed") {
                    val parameterTypes = method.parameterTypes
                    if (parameterTypes.size == 1 && parameterTypes[0] == Throwable::class.java) {
                        addSuppressedMethod = method
                        break
                    }
                }
            }
            this.addSuppressedMethod = addSuppressedMethod
            for (i in methods.indices) {
                if (methods[i].name == "getSuppressed") {
                    break
                }
            }
        }
    }
}
