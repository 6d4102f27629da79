/*
 * A Window extension that lets the layout run behind a status bar made transparent.
 */
package statusbar

import android.graphics.Color
import android.view.View
import android.view.Window

/** Lets the content draw under a transparent status bar. */
@Suppress("DEPRECATION")
fun Window.setStatusBarTranslucent() {
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    statusBarColor = Color.TRANSPARENT
}
