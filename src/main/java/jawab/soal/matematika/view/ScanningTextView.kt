/*
 * Text view that shows a spinning, fading-in loading circle while scanning and hides itself when
 * done. startScanning builds an endlessly repeating level animator and makes the view visible.
 * finishScanning or detaching ends the animator and drops it.
 */
package jawab.soal.matematika.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RotateDrawable
import android.os.Looper
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView
import com.evlazo.common.ViewVisibilityUtils

class ScanningTextView(context: Context, attributeSet: AttributeSet? = null) : AppCompatTextView(context, attributeSet) {
  private var loadingAnimator: ObjectAnimator? = null
  private fun endAnimate() {
    loadingAnimator?.end()
    loadingAnimator = null
  }

  /**
   * Needs the top compound drawable to be a LayerDrawable whose layer 1 is a RotateDrawable;
   * otherwise no animator is made.
   */
  private fun startAnimate() {
    (compoundDrawables[1] as? LayerDrawable)?.apply {
      (getDrawable(1) as? RotateDrawable)?.run {
        alpha = 0
        loadingAnimator = ObjectAnimator.ofInt(this, "level", 0, 10000).apply {
          duration = 800L
          repeatCount = ValueAnimator.INFINITE
          interpolator = LinearInterpolator()
          // Fade the circle in over the first half turn
          addUpdateListener {
            if (this@run.alpha < 255) {
              // Alpha is twice the fraction of 255. For example, fraction 0.25 gives 127 and 0.5
              // reaches 255, after which this is skipped.
              this@run.alpha = minOf((it.animatedFraction * 255 * 2).toInt(), 255)
            }
          }
        }

        // Start the rotation once the main thread is idle
        Looper.myQueue().addIdleHandler {
          // Returning false drops the handler after one run. If endAnimate ran first, the field is
          // null and nothing starts.
          loadingAnimator?.start()
          false
        }
      }
    }
  }

  fun finishScanning() {
    endAnimate()
    ViewVisibilityUtils.setGone(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    endAnimate()
  }

  fun startScanning() {
    if (loadingAnimator != null) {
      return
    }
    startAnimate()
    ViewVisibilityUtils.setVisible(this)
  }
}
