/*
 * A property delegate that holds a value. setValue stores the new value first and then calls
 * afterChange with the old and new values, so subclasses react after the update; toString shows
 * the current value.
 */
package app.observable

import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(initialValue: V) : ReadWriteProperty<Any?, V> {
    var value: V = initialValue

    final override fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    final override fun setValue(property: KProperty<*>, value: Int?) {
        val oldValue = this.value
        this.value = value as V
        afterChange(property, oldValue, value)
    }

    open fun afterChange(property: KProperty<*>, oldValue: V?, newValue: Int?) {}

    final override fun toString() = "ObservableProperty(value=$value)"
}
