package jawab.soal.matematika.view

import android.view.Choreographer

class CursorBlinkCallback(private val editText: ZEditText) : Choreographer.FrameCallback {

  /**
   * Each posted frame callback runs once, so every post toggles the cursor exactly once.
   */
  override fun doFrame(frameTimeNanos: Long) {
    // Toggle the cursor blink state and redraw.
    editText.cursorBlinkOn = !editText.cursorBlinkOn
    editText.invalidate()
  }

}
