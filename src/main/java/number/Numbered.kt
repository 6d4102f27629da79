/*
 * Lets an implementing type report an integer through getNumber.
 */
package number

interface Numbered {
    fun getNumber(): Int
}
