/*
 * Image view that counts two-finger taps and, on the eighth, shows a confirmation dialog that can
 * open DebugConfigActivity. A lazily built timer starts at the first tap of a series, and
 * clearState resets the counters.
 */
package jawab.soal.matematika.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import jawab.soal.matematika.R
import jawab.soal.matematika.activity.DebugConfigActivity

class DebugAccessImageView(context: Context, attributeSet: AttributeSet) :
  AppCompatImageView(context, attributeSet) {
  private var isDoublePointers = false
  private var clickCount = 0
  private var countDownStarted = false
  private val countDownTimerDelegate = lazy { ClearStateTimer(this) }
  private val countDownTimer: ClearStateTimer by countDownTimerDelegate

  /**
   * Resetting countDownStarted makes the next two-finger tap start a fresh series and restart the
   * timer.
   */
  internal fun clearState() {
    clickCount = 0
    countDownStarted = false
    isDoublePointers = false
  }

  // eight two-finger taps before the timer resets the state open the debug dialog
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    when (event?.actionMasked) {
      MotionEvent.ACTION_POINTER_DOWN -> {
        if (event.pointerCount == 2) {
          if (!countDownStarted) {
            countDownStarted = true
            countDownTimer.start()
          }
          isDoublePointers = true
          clickCount++
        } else {
          // Three or more fingers mark the touch as not a two-finger tap, so its lift cannot open
          // the dialog.
          isDoublePointers = false
        }
      }
      MotionEvent.ACTION_POINTER_UP -> {
        // Checked on lift, so the dialog appears as the eighth tap's finger rises; a ninth tap
        // raises the count past 8 and no longer matches.
        if (isDoublePointers && clickCount == 8) {
          AlertDialog.Builder(context)
            .setIcon(R.drawable.coui_ic_debug_dialog_icon)
            .setTitle("是否要打开测试后门").setCancelable(false)
            .setNegativeButton("否") { di, _ -> di.dismiss() }
            .setPositiveButton("是") { di, _ ->
              countDownTimer.cancel()
              context.startActivity(Intent(context, DebugConfigActivity::class.java))
              clearState()
              di.dismiss()
            }.create().show()
        }
      }
    }
    // Every event is consumed, so the view receives the whole multi-touch sequence.
    return true
  }
}
