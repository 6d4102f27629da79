package app.observable

import kotlin.reflect.KProperty

/**
 * Read side of a delegate; ReadWriteProperty extends it with setValue.
 */
interface ReadOnlyProperty<T, V> {
    /**
     * Returns the value of the property for the given object.
     * @param thisRef the object for which the value is requested.
     * @param property the metadata for the property.
     * @return the property value.
     */
    fun getValue(thisRef: T, property: KProperty<*>): V
}
