package reflect.types

/**
 * Represents a callable entity: a function, a property accessor, or a constructor.
 */
public interface KCallable2<out R> : KElement {
    /**
     * The list of parameters that are required to be set when this callable is called.
     */
    public val parameters: List<Any>

    /**
     * The declared return type of this callable.
     */
    public val returnType: KType

    /**
     * The type parameters of this callable.
     */
    public val typeParameters: List<Any>

    /**
     * Calls this callable with the specified arguments and returns the result.
     */
    public fun call(vararg args: Any?): R

    /**
     * Calls this callable with the specified [args] and returns the result.
     */
    public fun callBy(args: Map<Any, Any?>): R

    /**
     * The visibility of this callable.
     */
    public val visibility: KVisibility?

    /**
     * `true` if this callable is abstract.
     */
    public val isAbstract: Boolean

    /**
     * `true` if this callable is final.
     */
    public val isFinal: Boolean

    /**
     * `true` if this callable is open.
     */
    public val isOpen: Boolean

    /**
     * `true` if this callable is marked with the `suspend` modifier.
     */
    public val isSuspend: Boolean
}
