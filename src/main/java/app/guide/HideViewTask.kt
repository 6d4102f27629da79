/*
 * Runnable that sets its view gone; SnapTipClickHandler posts it with a delay.
 */
package app.guide

import android.view.View
import com.evlazo.common.setGone

class HideViewTask(val view: View) : Runnable {
    override fun run() {
        view.setGone()
    }
}
