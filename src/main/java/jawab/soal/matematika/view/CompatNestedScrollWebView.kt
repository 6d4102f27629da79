/*
 * WebView that shares drags with a scrolling parent. Each gesture starts claimed by the web view.
 * Once movement passes the touch slop, the parent may take it only when weighted horizontal
 * movement is at least the vertical.
 */
package jawab.soal.matematika.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

class CompatNestedScrollWebView(
  context: Context, attrs: AttributeSet? = null
) : NestedScrollWebView(context, attrs) {
  private var downX = 0f
  private var downY = 0f
  private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

  override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
    when (event?.action) {
      MotionEvent.ACTION_DOWN -> {
        downX = event.x
        downY = event.y
        parent.requestDisallowInterceptTouchEvent(true)
      }
      MotionEvent.ACTION_MOVE -> {
        // horizontal movement is weighted by half, so the parent only takes clearly horizontal drags
        val dx = abs(event.x - downX) * 0.5f
        val dy = abs(event.y - downY)
        if (dx > touchSlop || dy > touchSlop) {
          // For example, a move of 40 px across and 15 px down weighs 20 against 15, so the parent
          // may intercept; ties also go to the parent.
          if (dy > dx) {
            parent.requestDisallowInterceptTouchEvent(true)
          } else {
            parent.requestDisallowInterceptTouchEvent(false)
          }
        }
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        parent.requestDisallowInterceptTouchEvent(true)
      }
    }
    return super.dispatchTouchEvent(event)
  }
}
