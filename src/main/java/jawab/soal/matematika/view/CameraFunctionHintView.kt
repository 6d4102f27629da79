/*
 * Shows a title and message for a camera function state, then fades them out. setFunctionState
 * fills the texts, sets full opacity and posts a delayed task that starts a 500 ms alpha
 * animation. hideFunctionHint drops a pending task and hides the view at once.
 */
package jawab.soal.matematika.view

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import jawab.soal.matematika.R

class CameraFunctionHintView(context: Context, attrs: AttributeSet?) :
  ConstraintLayout(context, attrs) {
  private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
  private var hintTitle: TextView
  private var hintContent: TextView
  /**
   * True from posting the delayed fade until it is removed in this class; the task itself does not
   * clear it.
   */
  internal var taskRunning = false
  private var delayAnimatorTask = Runnable {
    alphaAnimator.start()
  }
  internal var animatorEndCallback: () -> Unit = {}
  /**
   * Kept as a separate delegate so isInitialized can be checked without creating the animator;
   * NONE assumes main-thread access.
   */
  private val alphaAnimatorDelegate = lazy(LazyThreadSafetyMode.NONE) {
    ObjectAnimator.ofFloat(this, "alpha", 0f).setDuration(500L).apply {
      addListener(HintAnimatorListener(this@CameraFunctionHintView))
    }
  }
  private val alphaAnimator: ObjectAnimator by alphaAnimatorDelegate

  init {
    layoutInflater.inflate(R.layout.coui_camera_function_hint, this, true)
    hintTitle = findViewById(R.id.hint_title)
    hintContent = findViewById(R.id.hint_message)
  }

  fun hideFunctionHint() {
    // Only a pending fade is dropped; an animation already running is not cancelled here.
    if (taskRunning) {
      removeCallbacks(delayAnimatorTask)
      taskRunning = false
      alpha = 0f
    }
  }

  fun setFunctionState(
    newState: CameraFunctionSwitch.CameraFunctionState,
    animatorEndCallback: () -> Unit = {}
  ) {
    // These states show nothing and leave the current hint untouched, but the callback still runs
    // at once.
    if (newState == CameraFunctionSwitch.CameraFunctionState.ANIMATING
      || newState.titleRes == Resources.ID_NULL || newState.contentRes == Resources.ID_NULL
    ) {
      animatorEndCallback.invoke()
      return
    }
    // A fade still running ends first (running the earlier hint's callback), so it cannot fade this
    // hint or run this callback early.
    if (alphaAnimatorDelegate.isInitialized()) alphaAnimator.cancel()
    this.animatorEndCallback = animatorEndCallback
    // Drops the previous hint's pending fade, so the new hint gets its full two seconds.
    if (taskRunning) {
      removeCallbacks(delayAnimatorTask)
      taskRunning = false
    }
    alpha = 1f
    hintTitle.text = resources.getText(newState.titleRes)
    hintContent.text = resources.getText(newState.contentRes)
    taskRunning = true
    // the hint fades out after being shown for two seconds
    postDelayed(delayAnimatorTask, 2_000L)
  }
}
