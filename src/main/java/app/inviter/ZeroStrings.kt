/*
 * Return zero as decimal text, one from an Int and one from a Long.
 */
package app.inviter

fun zeroString(): String {
    return 0.toString()
}

fun zeroLongString(): String {
    return 0L.toString()
}
