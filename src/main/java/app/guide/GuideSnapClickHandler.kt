/*
 * Click handler that only logs the guide-snap-picture analytics event.
 */
package app.guide

import analytics.AnswerAnalytics
import android.view.View

object GuideSnapClickHandler : (View) -> Unit {
    override fun invoke(view: View) {
        AnswerAnalytics.logEvent("guide_snap_pic_click")
    }
}
