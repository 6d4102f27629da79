package reflect.types

/**
 * Represents a property with one receiver of type [T] and a value of type [V].
 */
public interface KProperty1<T, out V> : KProperty<V>, (T) -> V {
    /**
     * Returns the value of the property.
     */
    public fun get(receiver: T): V

    /**
     * Returns the delegate instance for the given object if this property is delegated.
     */
    public fun getDelegate(receiver: T): Any?

    /**
     * Returns a getter used to obtain the value of the property.
     */
    public val getter: Getter<T, V>

    /**
     * Represents a getter for a property with one receiver.
     */
    public interface Getter<T, out V> : KProperty.Getter<V>, (T) -> V
}
