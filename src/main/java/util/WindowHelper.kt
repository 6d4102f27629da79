/*
 * Window setup shared by the screens.
 */
package util

import android.view.Window
import androidx.core.view.WindowCompat

/** Window setup of the screens (imported from display. and ui. too). */
object WindowHelper {
    /** The content draws under the status and navigation bars. */
    fun setEdgeToEdge(window: Window) {
        // Passing false stops the window from fitting content inside the system bars, so each
        // screen has to apply the insets itself.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }
}
