package reflect.types

/**
 * Represents a property with two receivers of types [D] and [E] and a value of type [V].
 */
public interface KProperty2<D, E, out V> : KProperty<V>, (D, E) -> V {
    /**
     * No return type is declared, so this returns Unit.
     */
    public fun getGetter()
}
