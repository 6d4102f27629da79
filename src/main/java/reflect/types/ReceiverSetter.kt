package reflect.types

/**
 * Represents a mutable property with one receiver of type [T] and a value of type [V].
 */
public interface KMutableProperty1<T, V> : KProperty1<T, V>, KProperty<V> {
    /**
     * Returns a setter used to change the value of the property.
     */
    public val setter: Setter<T, V>

    /**
     * Represents a setter for a property with one receiver.
     */
    public interface Setter<T, V> : KUnitFunction<V>, (T, V) -> Unit
}
