/*
 * Holds a single VersionCompat, created on first access to this object.
 */
package app.util

import compat.VersionCompat

object SharedInstanceHolder {
    @JvmField
    val instance = VersionCompat()
}
