package app.observable

import kotlin.reflect.KProperty

/**
 * Unlike getValue, setValue receives no thisRef and takes an Int? value.
 */
interface ReadWriteProperty<T, V> : ReadOnlyProperty<T, V> {
    /**
     * Sets the value of the property.
     * @param property the metadata for the property.
     * @param value the value to set.
     */
    fun setValue(property: KProperty<*>, value: Int?)
}
