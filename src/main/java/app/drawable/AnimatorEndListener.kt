/*
 * Sets a fixed drawable level when an animation finishes.
 */
package app.drawable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.drawable.Drawable

/** Puts the drawable back to the given level when the animation ends. */
class AnimatorEndListener(private val drawable: Drawable, private val level: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Also runs after a cancel, since a cancelled animator still calls onAnimationEnd.
        drawable.level = level
    }
}
