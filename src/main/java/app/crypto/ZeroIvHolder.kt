/*
 * Holds one shared IvParameterSpec over a fresh 16-byte array.
 */
package app.crypto

import javax.crypto.spec.IvParameterSpec

object ZeroIvHolder {
    @JvmField
    val zeroIv = IvParameterSpec(ByteArray(16))
}
