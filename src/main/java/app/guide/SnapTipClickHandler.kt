/*
 * Click handler for the snap tip. It logs an analytics event, schedules the whole guide overlay to
 * be hidden 800 ms later, and opens the crop demo using the tip view's context.
 */
package app.guide

import analytics.AnswerAnalytics
import android.view.View
import android.widget.TextView
import jawab.soal.matematika.activity.CropNavigator

class SnapTipClickHandler(
    private val exampleSnapView: View,
    private val snapTipTextView: TextView,
    private val guideSnapView: View
) : (View) -> Unit {
    override fun invoke(view: View) {
        AnswerAnalytics.logEvent("guide_snap_tip_click")
        exampleSnapView.postDelayed(HideViewTask(guideSnapView), 800L)
        CropNavigator.startCropDemo(snapTipTextView.context)
    }
}
