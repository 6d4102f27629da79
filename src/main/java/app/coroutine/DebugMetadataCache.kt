/*
 * Holds a mutable, initially null cache slot for three optional reflected Method handles, plus an
 * all-null EMPTY value.
 */
package app.coroutine

import java.lang.reflect.Method

object DebugMetadataCache {
    val EMPTY = DebugMethods(null, null, null)

    var cache: DebugMethods? = null

    class DebugMethods(
        val getModule: Method?,
        val getDescriptor: Method?,
        val getModuleName: Method?
    )
}
