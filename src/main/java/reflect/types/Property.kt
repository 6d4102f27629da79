package reflect.types

/**
 * Represents a property.
 */
public interface KProperty<out V> : KCallable2<V> {
    /**
     * `true` if this property is marked with the `const` modifier.
     */
    public val isConst: Boolean

    /**
     * `true` if this property is marked with the `lateinit` modifier.
     */
    public val isLateinit: Boolean

    /**
     * Represents a getter of a property.
     */
    public interface Getter<out V> : KFunction<V>
}
