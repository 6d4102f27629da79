/*
 * Refresh callback for ResultActivity. When online, it clears any shown results, expands the app
 * bar and queries again. When offline, it only shows a failure toast.
 */
package jawab.soal.matematika.activity

import com.evlazo.common.NetworkUtils
import com.evlazo.common.ToastUtils
import jawab.soal.matematika.R

/**
 * 刷新
 *
 */
class ResultRefreshAction(private val activity: ResultActivity): () -> Unit {

    override fun invoke() {
        if (NetworkUtils.isNetworkConnected()) {
            val resultData = activity.resultData
            // The pager is notified only when results were actually removed.
            if (resultData.size > 0) {
                resultData.clear()
                activity.viewPager.adapter?.notifyDataSetChanged()
            }
            activity.appBarLayout.setExpanded(true)
            activity.queryResult()
        } else {
            ToastUtils.showShortToast(R.string.result_fail_tip)
        }
    }

}
