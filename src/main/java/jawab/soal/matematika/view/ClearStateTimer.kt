/*
 * Calls the image view's clearState once, two seconds after the timer starts; ticks do nothing.
 */
package jawab.soal.matematika.view

import android.os.CountDownTimer

internal class ClearStateTimer(private val imageView: DebugAccessImageView) :
    CountDownTimer(2000, 1000) {
    override fun onTick(millisUntilFinished: Long) {}
    override fun onFinish() {
        imageView.clearState()
    }
}
