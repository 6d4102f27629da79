/*
 * Runs deferred work once the main looper goes idle, casting target to whatever type kind expects,
 * so a mismatched pair throws ClassCastException. Kinds 0 and 2 return false, which removes the
 * handler after one run. Kind 1 and every other kind return their helper's result, which decides
 * whether the handler stays registered.
 */
package app.events

import android.content.MutableContextWrapper
import android.os.MessageQueue.IdleHandler
import android.webkit.WebView
import jawab.soal.matematika.UGotItApplication
import jawab.soal.matematika.fragment.SingleQuestionResultFragment
import jawab.soal.matematika.view.OcrMenuSwitch
import jawab.soal.matematika.view.ScanningTextView

/**
 * Idle handler that runs one of several deferred tasks on [target],
 * selected by [kind].
 */
class IdleTaskHandler(
    val target: Any,
    val kind: Int,
) : IdleHandler {
    override fun queueIdle(): Boolean {
        when (kind) {
            // The new WebView is discarded.
            0 -> WebView(MutableContextWrapper((target as UGotItApplication).applicationContext))
            1 -> return SingleQuestionResultFragment.createWebResultPages(target as SingleQuestionResultFragment)
            2 -> (target as OcrMenuSwitch).animator?.start()
            else -> return ScanningTextView.runLoadingAnimatorIdle(target as ScanningTextView)
        }
        return false
    }
}
