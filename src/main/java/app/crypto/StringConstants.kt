/*
 * Holds a fixed two-element array of string constants.
 */
package app.crypto

object StringConstants {
    @JvmField
    val values = arrayOf("8O1tw%-LtblnZiq#rbB3sqxy)eOIP3", "ILnR1kDZyP[sx(txiHPd_CcgYg67rk")
}
