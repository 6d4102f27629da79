/*
 * A no-result screen whose refresh button runs refreshAction, which does nothing until the host
 * replaces it.
 */
package jawab.soal.matematika.fragment

import android.widget.Button
import com.evlazo.common.setOnClick
import jawab.soal.matematika.R

class MultiQuestionNoResultFragment: BaseFragment() {
    companion object {}

    override val layoutId = R.layout.multi_question_no_result

    var refreshAction: () -> Unit = {}

    override fun initControls() {
        root?.findViewById<Button>(R.id.btn_refresh)?.setOnClick { refreshAction.invoke() }
    }

}
