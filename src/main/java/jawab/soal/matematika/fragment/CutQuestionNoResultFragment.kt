/*
 * Shows the not-recognised result layout and logs one analytics event each time its view is set
 * up.
 */
package jawab.soal.matematika.fragment

import analytics.AnswerAnalytics
import jawab.soal.matematika.R

class CutQuestionNoResultFragment : BaseFragment() {

    companion object {

    }

    override val layoutId = R.layout.fragment_cut_question_no_result

    override fun initControls() {
        AnswerAnalytics.logEvent("fullpage_result_norecognized")
    }
}
