/*
 * Reads the first-install time once, on first access, and caches it; a missing context at that
 * moment leaves 0 for good.
 */
package analytics

import com.evlazo.common.ContextProvider

/** When this app was first installed, in epoch ms (0 without a context). */
object InstallInfo {
    val installTime: Lazy<Long> = lazy {
        ContextProvider.appContext?.let { it.packageManager.getPackageInfo(it.packageName, 0).firstInstallTime } ?: 0L
    }
}
