/*
 * Sets a rotating circle drawable's alpha on each animation frame: mode 0 fades it in, and other
 * modes hand off to ScanningTextView.updateCircleAlpha.
 */
package jawab.soal.matematika.view

import android.animation.ValueAnimator
import android.graphics.drawable.RotateDrawable
import kotlin.math.min

internal class CircleFadeUpdateListener(
    private val circle: RotateDrawable,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        if (mode == 0) {
            val alpha: Int = circle.getAlpha()
            if (alpha < 255) {
                // Doubled so full alpha comes halfway through: fraction 0.3 gives 153, and
                // fraction 0.6 gives 306, capped to 255.
                val alpha3 = (animator.animatedFraction * 255 * 2).toInt()
                val minimumSpecified = min(alpha3, 255)
                circle.alpha = minimumSpecified
            }
            return
        }
        ScanningTextView.updateCircleAlpha(circle, animator)
    }

}
