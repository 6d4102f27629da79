package reflect.types

/**
 * Represents a property with a value of type [V] and no receiver.
 */
public interface KProperty0<out V> : KProperty<V>, () -> V {
    /**
     * Returns the value of the property.
     */
    public abstract fun get(): V

    /**
     * No return type is declared, so this returns Unit.
     */
    public fun getGetter()
}
