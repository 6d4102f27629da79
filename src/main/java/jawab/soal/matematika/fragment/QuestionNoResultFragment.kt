/*
 * Shows the no-result screen with a native ad and a check-web button, sharing QuestionViewModel
 * with the host activity.
 */
package jawab.soal.matematika.fragment

import ads.AdLoader
import app.ad.AdEvent
import app.ad.AdPlacement
import android.widget.Button
import androidx.fragment.app.activityViewModels
import com.evlazo.common.setOnClick
import com.evlazo.common.ViewVisibilityUtils.setGoneAll as toGoneAll
import jawab.soal.matematika.R
import jawab.soal.matematika.model.viewmodel.QuestionViewModel

class QuestionNoResultFragment : BaseAdFragment() {
    override val layoutId = R.layout.question_no_result
    override val adSpace = AdPlacement.QUERY_NO_RESULT
    /**
     * Scoped to the activity so the host sees checkWebLiveData and can drive
     * hideCheckWebBtnLiveData.
     */
    private val viewModel by activityViewModels<QuestionViewModel>()

    override fun initControls() {
        val button = root?.findViewById<Button>(R.id.btnCheckWeb1)
        // Logs the VISIT and PUBSHOW events for this placement on every initControls, before the
        // ad loads.
        AdLoader.getConfig(adSpace).logAdEvent(AdEvent.VISIT, true)
        AdLoader.getConfig(adSpace).logAdEvent(AdEvent.PUBSHOW, true)

        // Only a true value hides the button; false leaves it as it is.
        viewModel.hideCheckWebBtnLiveData.observe(viewLifecycleOwner) {
            if (it) toGoneAll(button)
        }
        // A click sets checkWebLiveData to true for the activity to act on.
        button?.setOnClick { viewModel.checkWebLiveData.value = true }

        loadNativeAdInternal()
    }
}
