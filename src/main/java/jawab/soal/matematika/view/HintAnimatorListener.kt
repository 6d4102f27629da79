/*
 * When the hint view's animation ends, runs its end callback and then clears its taskRunning flag;
 * start, cancel and repeat events do nothing.
 */
package jawab.soal.matematika.view

import android.animation.Animator

internal class HintAnimatorListener(hintView: CameraFunctionHintView) :
    Animator.AnimatorListener {
    private val hintView: CameraFunctionHintView

    override fun onAnimationStart(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {
        hintView.animatorEndCallback.invoke()
        // Cleared after the callback runs, so the callback still sees taskRunning as true.
        hintView.taskRunning = false
    }

    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}

    init {
        this.hintView = hintView
    }
}
