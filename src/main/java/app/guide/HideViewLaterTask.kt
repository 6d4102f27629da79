/*
 * Runnable that marks the given view gone when it runs.
 */
package app.guide

import android.view.View
import com.evlazo.common.setGone

class HideViewLaterTask(val view: View) : Runnable {
    override fun run() {
        view.setGone()
    }
}
