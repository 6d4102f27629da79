/*
 * Restricted-suspension continuation that is also a function of the given arity. With no
 * completion, toString renders it as a lambda through Reflection; otherwise it uses the base text.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

internal abstract class RestrictedLambda(override val arity: Int, completion: Continuation<Any?>?) : RestrictedContinuation(completion), FunctionBase<Any?> {
    constructor(arity: Int) : this(arity, null)

    override fun toString(): String =
        if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
