/*
 * Callback for a double tap; return true when it was handled.
 */
package gesture

import android.view.MotionEvent

/** Told of a double tap on the crop image. */
interface DoubleTapListener {
    fun onDoubleTap(e: MotionEvent): Boolean
}
