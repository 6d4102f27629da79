/*
 * Passes a switch view's animation progress to its optional progress listener on every frame. The
 * mode fixed at construction picks the direction: modes 0 and 1 report the reversed fraction, and
 * any other mode reports the fraction as is.
 */
package jawab.soal.matematika.view

import android.animation.ValueAnimator

class CameraSwitchUpdateListener internal constructor(
    body: CameraFunctionSwitch,
    type: Int
) : ValueAnimator.AnimatorUpdateListener {
    private val mode: Int
    private val switchView: CameraFunctionSwitch
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (mode) {
            0 -> {
                val listener0 = switchView.progressListener
                if (listener0 != null) {
                    // Reversed so progress runs from 1 down to 0, e.g. animated fraction 0.25
                    // reports 0.75.
                    listener0.onProgress(1 - animator.animatedFraction)
                }
            }
            1 -> {
                val listener1 = switchView.progressListener
                if (listener1 != null) {
                    listener1.onProgress(1 - animator.animatedFraction)
                }
            }
            else -> {
                val listener2 = switchView.progressListener
                if (listener2 != null) {
                    // Forward progress from 0 up to 1.
                    listener2.onProgress(animator.animatedFraction)
                }
            }
        }
    }

    init {
        switchView = body
        mode = type
    }
}
