/*
 * Maps device-orientation readings to one of four UI rotations, reports only changes to the
 * callback, and listens between lifecycle resume and pause.
 */
package jawab.soal.matematika.utils

import android.view.OrientationEventListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import jawab.soal.matematika.UGotItApplication

class OrientationEventHandler(val orientationChanged: (degree: Int) -> Unit) :
  OrientationEventListener(UGotItApplication.instance), LifecycleObserver {
  /**
   * -1 matches no result, so the first known reading is always reported.
   */
  private var degree = -1

  override fun onOrientationChanged(orientation: Int) {
    if (orientation == ORIENTATION_UNKNOWN) return
    // Shared bounds go to the earlier branch: 135 gives -90 and 225 gives 90, while 350 or 20
    // falls to 0.
    val targetDegree = when (orientation) {
      in 45..135 -> -90
      in 225..315 -> 90
      in 135..225 -> 180
      else -> 0
    }
    if (targetDegree == degree) return
    degree = targetDegree
    orientationChanged.invoke(targetDegree)
  }

  @Suppress("unused")
  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  fun onPause() {
    disable()
  }

  @Suppress("unused")
  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun onResume() {
    if (canDetectOrientation()) {
      enable()
    }
  }
}
