/*
 * A map helper that skips null values instead of storing them.
 */
package app.util

/** Puts the value only when it is not null. */
fun <K, V> MutableMap<K, V>.putIfNotNull(key: K, value: V?) {
    if (value != null) put(key, value)
}
