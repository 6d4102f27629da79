/*
 * Logs one analytics event when the view is set up and runs refreshAction when the refresh button
 * is tapped.
 */
package jawab.soal.matematika.fragment

import android.widget.Button
import analytics.AnswerAnalytics
import com.evlazo.common.setOnClick
import jawab.soal.matematika.R

class CutQuestionNoNetworkFragment : BaseFragment() {

    companion object {

    }

    override val layoutId = R.layout.fragment_cut_question_no_network

    var refreshAction: () -> Unit = DefaultRefreshAction

    override fun initControls() {
        AnswerAnalytics.logEvent("fullpage_result_nonetwork")
        root?.findViewById<Button>(R.id.btnRefresh)?.let {
            it.setOnClick {
                // Read at click time, so an action assigned after initControls still runs.
                refreshAction.invoke()
            }
        }
    }
}
