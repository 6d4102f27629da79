package jawab.soal.matematika.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.AttributeSet
import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.State
import com.alexvasilkov.gestures.views.GestureImageView
import kotlin.math.hypot

class PhotoView(context: Context, attributeSet: AttributeSet) : GestureImageView(context, attributeSet) {
  var overlayBitmap: Bitmap? = null

  interface OnScaleChangeListener {
    fun onScaleChanged(v: PhotoView, scale: Float)
  }

  private val matrixValues = FloatArray(9)
  private var scaleListener: OnScaleChangeListener? = null
  /** The scale listener a detach took away, given back when the view is attached again. */
  private var detachedScaleListener: OnScaleChangeListener? = null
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
        // maxScale is still DEFAULT_MAX_SCALE here; setMaximumScale later updates the max zoom only.
        setMaxZoom(maxScale)
        setFillViewport(true)
        setDoubleTapZoom(maxScale)
      }
    }
  }

  private fun setStateMatrix(matrix: Matrix) {
    controller.state.set(matrix)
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

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Removed first, so the state listener added at init is not added twice.
    controller.removeOnStateChangeListener(stateListener)
    controller.addOnStateChangeListener(stateListener)
    scaleListener = scaleListener ?: detachedScaleListener
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Both the listener and stateListener are restored if the view is attached again.
    detachedScaleListener = scaleListener
    scaleListener = null
    controller.removeOnStateChangeListener(stateListener)
  }

  fun setMaximumScale(scale: Float) {
    maxScale = scale
    controller.settings.setMaxZoom(maxScale)
  }

  fun setOnScaleChangeListener(listener: OnScaleChangeListener) {
    scaleListener = listener
  }

  companion object {
    private const val DEFAULT_MAX_SCALE = 2f
  }
}
