package app.util2

import compat.VersionCompat

object SharedInstanceHolder {
    @JvmField
    val instance = VersionCompat()
}
