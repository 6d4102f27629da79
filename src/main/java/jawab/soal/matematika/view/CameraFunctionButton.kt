/*
 * Text button whose top compound drawable is wrapped in a CameraButtonDrawable so its progress and
 * rotation can be animated; the starting progress comes from the layout attribute.
 */
package jawab.soal.matematika.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import jawab.soal.matematika.R
import jawab.soal.matematika.drawable.CameraButtonDrawable

class CameraFunctionButton(context: Context, attrs: AttributeSet?) :
  AppCompatTextView(context, attrs) {
  private var progress: Int = 0
  private var drawableTop: CameraButtonDrawable? = null

  init {
    context.obtainStyledAttributes(attrs, R.styleable.CameraFunctionButton).let {
      progress = it.getInteger(R.styleable.CameraFunctionButton_progress, 0)
      it.recycle()
    }
    // Index 1 is the top drawable from the layout, and it must be wrapped before setProgress runs,
    // because setProgress does nothing while drawableTop is null.
    drawableTop = CameraButtonDrawable(compoundDrawables[1])
    setCompoundDrawables(null, drawableTop, null, null)
    setProgress(progress)
  }

  fun clickFeedBack(delay: Long) {
    // Kept and restored after the delay, so the icon blinks off once per call.
    val t = compoundDrawables.getOrNull(1)
    setCompoundDrawables(null, null, null, null)
    postDelayed({ setCompoundDrawables(null, t, null, null) }, delay)
  }

  fun createAnimator(
    translationX: Float,
    alpha: Float,
    createTransAnimator: Boolean,
    vararg progress: Int
  ): ObjectAnimator {
    // The progress values are keyframes: for example 0, 100 animates progress from 0 to 100 over
    // the same 200 ms. Without the flag they are ignored.
    if (createTransAnimator) return ObjectAnimator.ofPropertyValuesHolder(
      this, PropertyValuesHolder.ofFloat("translationX", translationX),
      PropertyValuesHolder.ofFloat("alpha", alpha),
      PropertyValuesHolder.ofInt("progress", *progress)
    ).setDuration(200L)
    return ObjectAnimator.ofPropertyValuesHolder(
      this, PropertyValuesHolder.ofFloat("translationX", translationX),
      PropertyValuesHolder.ofFloat("alpha", alpha),
    ).setDuration(200L)
  }

  fun rotate(rotation: Float) {
    drawableTop?.let {
      ObjectAnimator.ofFloat(
        it, "rotate", 0f, 0f
      ).apply {
        // The start value is the drawable's rotation at call time, so repeated calls continue from
        // wherever it stands.
        setFloatValues(it.rotation, rotation)
        duration = 240L
      }.start()
    }
  }

  /**
   * Reached by name through the "progress" animator property, which is why it is kept.
   */
  @Suppress("unused")
  @Keep
  fun setProgress(progress: Int) {
    drawableTop?.setProgress(progress)
  }
}
