/*
 * After each layout, moves a view by translating it from its measured halves, the popup's isAbove
 * flag and the center of rect.
 */
package jawab.soal.matematika.view

import android.graphics.Rect
import android.view.View
import util.dpToPxFloat
import com.evlazo.common.DisplayLocaleUtils
import kotlin.math.max
import kotlin.math.min

class PopupLayoutChangeListener(private val popup: DefinitionPopup, private val rect: Rect) :
  View.OnLayoutChangeListener {

  override fun onLayoutChange(
    v: View,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int,
    oldLeft: Int,
    oldTop: Int,
    oldRight: Int,
    oldBottom: Int,
  ) {
    val _h = v.measuredHeight / 2
    val _w = v.measuredWidth / 2

    // A view measured at 600x200 with isAbove set gets y = 300 - 100 = 200, less 2dp; when it is
    // below, y is -200, less 2dp.
    val y = (_w - _h) * (if (popup.isAbove) 1 else -1) - 2.dpToPxFloat()
    v.translationY = y

    // Keep the view within the screen edges.
    val x =
      rect.centerX() -
          _w -
          5.dpToPxFloat() -
          min(0, rect.centerX() - _h - DefinitionPopup.arrowOffset) -
          max(
            0,
            rect.centerX() + _h - DisplayLocaleUtils.getScreenWidth() +
                DefinitionPopup.arrowOffset,
          )

    // A negative min term near the left edge shifts the view right, and a positive max term near
    // the right edge shifts it left.
    v.translationX = x
  }

}
