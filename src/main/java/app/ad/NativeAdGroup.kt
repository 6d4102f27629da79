/*
 * Holds an optional NativeAdWrapper, which is null unless one is supplied.
 */
package app.ad

data class NativeAdGroup(
    val toponNative: NativeAdWrapper? = null,
)
