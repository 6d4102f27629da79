/*
 * Helpers that change visibility together with a 200 ms alpha animation.
 */
package util

import android.view.View

/** Shows the view, fading it in. */
fun View.fadeIn() {
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(200).start()
}

/** Fades the view out, then hides it. */
fun View.fadeOut() {
    // GONE is set only in the end action, so the view stays visible while it fades.
    animate().alpha(0f).setDuration(200).withEndAction { visibility = View.GONE }.start()
}
