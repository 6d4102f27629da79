package jawab.soal.matematika.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.State
import com.alexvasilkov.gestures.views.GestureImageView
import kotlin.math.atan2
import kotlin.math.hypot

class PhotoView(context: Context, attributeSet: AttributeSet) : GestureImageView(context, attributeSet) {
  var overlayBitmap: Bitmap? = null

  interface OnScaleChangeListener {
    fun onScaleChanged(v: PhotoView, scale: Float)
  }

  private val matrixValues = FloatArray(9)
  private var scaleListener: OnScaleChangeListener? = null
  private var maxScale = DEFAULT_MAX_SCALE

  private val stateListener = object : GestureController.OnStateChangeListener {
    override fun onStateChanged(state: State) {
      scaleListener?.apply {
        onScaleChanged(this@PhotoView, state.zoom)
      }
    }

    override fun onStateReset(oldState: State, newState: State) {
    }
  }

  init {
    controller.apply {
      addOnStateChangeListener(stateListener)
      // Apply the maximum scale to the gesture settings
      settings.apply {
        // maxScale is still DEFAULT_MAX_SCALE here; setMaximumScale later updates maxZoom only.
        maxZoom = maxScale
        isFillViewport = true
        doubleTapZoom = maxScale
      }
    }
  }

  private fun setStateMatrix(matrix: Matrix) {
    matrix.getValues(matrixValues)
    controller.state.set(
      matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y],
      hypot(matrixValues[Matrix.MSCALE_X].toDouble(), matrixValues[Matrix.MSKEW_Y].toDouble()).toFloat(),
      Math.toDegrees(atan2(matrixValues[Matrix.MSKEW_Y].toDouble(), matrixValues[Matrix.MSCALE_X].toDouble())).toFloat()
    )
    controller.updateState()
    imageMatrix = matrix
    scaleListener?.run {
      matrix.getValues(matrixValues)
      // Scale is the length of the second column, so rotation doesn't change it: scale 2 turned
      // 90° gives MSKEW_X -2, MSCALE_Y 0, and hypot 2.
      val scale = hypot(matrixValues[Matrix.MSKEW_X].toDouble(), matrixValues[Matrix.MSCALE_Y].toDouble()).toFloat()
      this.onScaleChanged(this@PhotoView, scale)
    }
  }

  fun applyMatrix(matrix: Matrix?) {
    matrix?.also {
      matrix.getValues(matrixValues)
      val scale = hypot(matrixValues[Matrix.MSKEW_X].toDouble(), matrixValues[Matrix.MSCALE_Y].toDouble()).toFloat()
      // Below 1, the caller's matrix is reset in place. setScale replaces every entry, so
      // translation and rotation are dropped as well.
      if (scale < 1.0f) {
        matrix.setScale(1f, 1f)
      }
      setStateMatrix(it)
    }
  }

  fun getStateMatrix(): Matrix {
    return Matrix().also { controller.state.get(it) }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Neither the listener nor stateListener is restored if the view is attached again.
    scaleListener = null
    controller.removeOnStateChangeListener(stateListener)
  }

  fun setMaximumScale(scale: Float) {
    maxScale = scale
    controller.settings.maxZoom = maxScale
  }

  fun setOnScaleChangeListener(listener: OnScaleChangeListener) {
    scaleListener = listener
  }

  companion object {
    private const val DEFAULT_MAX_SCALE = 2f
  }
}
