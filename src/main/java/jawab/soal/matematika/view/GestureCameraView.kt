/*
 * Camera preview container that drives focus. After the first layout with a nonzero size,
 * FocusOnLayoutListener triggers a one-off centre autofocus and installs a tap handler. Taps reach
 * that handler through a gesture detector fed by onTouchEvent. The bound Camera is shared state,
 * read when each focus request is built, and a null camera skips the request.
 */
package jawab.soal.matematika.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.DisplayOrientedMeteringPointFactory
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.view.PreviewView
import androidx.core.view.GestureDetectorCompat
import java.util.concurrent.TimeUnit

class GestureCameraView(context: Context, attributeSet: AttributeSet) :
  FrameLayout(context, attributeSet),
  GestureDetector.OnGestureListener {
  /** CameraX's PreviewView is final, so the preview is this view's child. */
  val previewView = PreviewView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
  /**
   * Null until bindCamera. Autofocus reads it only once after layout, so binding must happen
   * before then, while taps read it on every tap.
   */
  private var camera: Camera? = null
  private var onTapListener: ((x: Int, y: Int) -> Unit)? = null
  private var mGestureDetectorCompat: GestureDetectorCompat? =
    GestureDetectorCompat(context, this)

  init {
    viewTreeObserver.addOnGlobalLayoutListener(FocusOnLayoutListener(this))
  }

  internal fun setCameraAutoFocus() {
    try {
      // The surface factory normalises by view size, so the centre of a 1080 by 1920 view becomes
      // (0.5, 0.5). Only autofocus is requested, and it cancels after five seconds.
      val point = SurfaceOrientedMeteringPointFactory(width.toFloat(), height.toFloat())
        .createPoint(
          width.toFloat() / 2f, height.toFloat() / 2f
        )
      camera?.cameraControl?.let {
        it.startFocusAndMetering(
          FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF)
            .setAutoCancelDuration(5, TimeUnit.SECONDS)
            .build()
        )
      }
    } catch (e: CameraInfoUnavailableException) {
      Log.d("ERROR", "cannot access camera", e)
    }
  }

  internal fun setCameraTapFocus() {
    try {
      // The lambda reads camera, width and height at tap time, not when it is installed.
      onTapListener = { x, y ->
        camera?.cameraInfo?.let {
          val point =
            DisplayOrientedMeteringPointFactory(
              (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay,
              it,
              width.toFloat(),
              height.toFloat()
            ).createPoint(x.toFloat(), y.toFloat())
          // The builder without flags meters focus, exposure and white balance at the tapped
          // point.
          camera?.cameraControl?.let { c ->
            c.startFocusAndMetering(
              FocusMeteringAction.Builder(point).setAutoCancelDuration(5, TimeUnit.SECONDS)
                .build()
            )
          }
        }
      }
    } catch (e: CameraInfoUnavailableException) {
      Log.d("ERROR", "cannot access camera", e)
    }
  }

  fun bindCamera(camera: Camera?) {
    this.camera = camera
  }

  /**
   * Returning true on down lets the detector receive the rest of the gesture, so single taps are
   * recognised.
   */
  override fun onDown(e: MotionEvent) = true

  override fun onShowPress(e: MotionEvent) = Unit

  override fun onSingleTapUp(e: MotionEvent): Boolean {
    // The listener receives the view's own coordinates, as its metering point factory takes them.
    onTapListener?.invoke(e.x.toInt(), e.y.toInt())
    return true
  }

  override fun onScroll(
    e1: MotionEvent?,
    e2: MotionEvent,
    distanceX: Float,
    distanceY: Float
  ) = true

  override fun onFling(
    e1: MotionEvent?,
    e2: MotionEvent,
    velocityX: Float,
    velocityY: Float
  ) = true

  override fun onLongPress(e: MotionEvent) = Unit

  /**
   * Touches go only to the detector; with no detector the event is not consumed.
   */
  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent) =
    mGestureDetectorCompat?.onTouchEvent(event) ?: false

  // sets up focusing once the view has been measured
  class FocusOnLayoutListener(val view: View) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
      // Global layout can fire before measurement, so waiting for a real size keeps metering
      // points meaningful. Removing the listener makes setup run once, and the cast below assumes
      // the listener is attached only to a GestureCameraView.
      if (view.measuredWidth > 0 && view.measuredHeight > 0) {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        (view as GestureCameraView).let {
          it.setCameraAutoFocus()
          it.setCameraTapFocus()
        }
      }
    }

  }
}
