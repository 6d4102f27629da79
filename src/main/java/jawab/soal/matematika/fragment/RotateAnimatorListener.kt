/*
 * When the animation ends, stores the target angle as the drawable's start angle, so the next
 * rotation begins where this one stopped. The other callbacks do nothing.
 */
package jawab.soal.matematika.fragment

import android.animation.Animator
import android.graphics.drawable.RotateDrawable

class RotateAnimatorListener(
  private val drawable: RotateDrawable,
  private val degrees: Int
) : Animator.AnimatorListener {

  override fun onAnimationStart(animation: Animator) {}

  override fun onAnimationRepeat(animation: Animator) {}

  override fun onAnimationCancel(animation: Animator) {}

  override fun onAnimationEnd(animation: Animator) {
    drawable.fromDegrees = degrees.toFloat()
  }

}
