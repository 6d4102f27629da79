package reflect.types

/**
 * Represents a function, such as a named or an anonymous function, a lambda expression, or a function expression.
 */
public interface KFunction<out R> : KCallable2<R>, Function<R> {
    /**
     * `true` if this function is marked with the `inline` modifier.
     */
    public val isInline: Boolean

    /**
     * `true` if this function is marked with the `external` modifier.
     */
    public val isExternal: Boolean

    /**
     * `true` if this function is marked with the `operator` modifier.
     */
    public val isOperator: Boolean

    /**
     * `true` if this function is marked with the `infix` modifier.
     */
    public val isInfix: Boolean

    /**
     * `true` if this function is marked with the `suspend` modifier.
     */
    public override val isSuspend: Boolean
}
