/*
 * A screen for the over-limit state that only inflates its layout.
 */
package jawab.soal.matematika.fragment

import jawab.soal.matematika.R

class QuestionOverLimitFragment: BaseFragment() {
    override val layoutId: Int = R.layout.question_over_limit

    override fun initControls() {
    }
}
