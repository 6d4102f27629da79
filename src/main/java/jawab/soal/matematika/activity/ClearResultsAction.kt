/*
 * Handles a clear request on the multi-result screen: when online it empties the cut-question
 * results and requeries the full page, otherwise it only shows a no-network toast.
 */
package jawab.soal.matematika.activity

import com.evlazo.common.NetworkUtils
import com.evlazo.common.ToastUtils
import jawab.soal.matematika.R

class ClearResultsAction(
    @JvmField val activity: MultiResultActivity
) : () -> Unit {

    override fun invoke() {
        if (NetworkUtils.isNetworkConnected()) {
            val list = (if (activity.cutQuestionResultData.size > 0)
                activity.cutQuestionResultData else null)
            list?.let {
                it.clear()
                activity.viewPager2Adapter?.notifyItemRemoved(0)
            }
            // The full-page query runs whether or not there was anything to clear.
            activity.fullPageQuery()
        } else {
            ToastUtils.showShortToast(R.string.no_network)
        }
    }
}
