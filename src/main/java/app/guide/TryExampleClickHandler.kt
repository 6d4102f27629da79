/*
 * Click handler that swaps the example-snap view for the guide-snap layout. It inflates the stub,
 * shows the country's guide image with rounded corners, and wires the image and the tip text to
 * their own handlers. The tip handler receives the inflated root so it can later hide the whole
 * guide.
 */
package app.guide

import analytics.AnswerAnalytics
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import util.dpToPxFloat
import util.inflateStub
import util.setRoundedOutline
import com.evlazo.common.PrefsUtils
import com.evlazo.common.setGone
import com.evlazo.common.setOnClick
import jawab.soal.matematika.R
import search.UserSession

class TryExampleClickHandler(
    private val exampleSnapView: View,
    private val guideSnapStub: ViewStub
) : (View) -> Unit {
    override fun invoke(view: View) {
        AnswerAnalytics.logEvent("homepage_tryexample")
        PrefsUtils.putBooleanPref("first_camera", false)
        exampleSnapView.setGone()
        val inflated = inflateStub(guideSnapStub)
        val guideSnapImageView = inflated?.findViewById<ImageView>(R.id.guide_snap_img)
        // Each chained call is skipped when the stub inflated nothing or the layout lacks that id.
        guideSnapImageView?.setImageResource(UserSession.country.guideImageRes)

        guideSnapImageView?.setRoundedOutline(dpToPxFloat(20))

        guideSnapImageView?.setOnClick(GuideSnapClickHandler)

        val snapTipTextView = inflated?.findViewById<TextView>(R.id.snap_tip_txt)
        snapTipTextView?.setRoundedOutline(dpToPxFloat(10))
        // The text view was found inside the inflated view, so it is non-null here
        snapTipTextView?.setOnClick(SnapTipClickHandler(exampleSnapView, snapTipTextView, inflated!!))
    }
}
