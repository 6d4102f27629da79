/*
 * Shows the over-limit layout; it sets up no controls and logs nothing.
 */
package jawab.soal.matematika.fragment

import jawab.soal.matematika.R

class CutQuestionOverLimitFragment : BaseFragment() {

    companion object {

    }

    override val layoutId = R.layout.fragment_cut_question_over_limit

    override fun initControls() {

    }
}
