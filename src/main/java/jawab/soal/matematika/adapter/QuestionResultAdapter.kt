/*
 * Feeds ViewPager2 one fragment per search result, choosing the fragment by ResultItem type. Pages
 * are identified by each item's hashCode through getItemId and containsItem. onResultLoaded is
 * reported from two places: error and empty pages call it as soon as their fragment is created,
 * while a Question page hands it to its fragment only at position 0.
 */
package jawab.soal.matematika.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import jawab.soal.matematika.fragment.QuestionBasicFragment
import jawab.soal.matematika.fragment.QuestionNoNetworkFragment
import jawab.soal.matematika.fragment.QuestionNoResultFragment
import jawab.soal.matematika.fragment.QuestionOverLimitFragment
import jawab.soal.matematika.fragment.QuestionWebFragment
import search.EmptyResult
import search.NoNetworkResult
import search.OverLimitResult
import search.Question
import search.ResultItem
import search.WebResult

class QuestionResultAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val data: List<ResultItem>,
    private val onResultLoaded: OnResultLoadedListener? = null
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    override fun containsItem(itemId: Long): Boolean =
            data.any { it.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment =
            when (val item = data[position]) {
                is Question -> QuestionBasicFragment().also {
                    it.question = item
                    it.isFromBookmark = false
                    if (position == 0) {
                        it.setOnLoaded(onResultLoaded)
                    }
                }
                is NoNetworkResult -> {
                    // Fires whenever ViewPager2 creates this page, at any position, including each
                    // time the page's fragment is created anew.
                    onResultLoaded?.onLoaded()
                    QuestionNoNetworkFragment().also {
                        it.refreshAction = item.refreshAction
                    }
                }
                is OverLimitResult -> {
                    onResultLoaded?.onLoaded()
                    QuestionOverLimitFragment()
                }
                is EmptyResult -> {
                    onResultLoaded?.onLoaded()
                    QuestionNoResultFragment()
                }
                is WebResult -> {
                    QuestionWebFragment.newInstance(item.webUrl, "single", "")
                }

            }


    /**
     * Indexes data directly, so unlike containsItem an out-of-range position throws.
     */
    override fun getItemId(position: Int): Long = data[position].hashCode().toLong()

    override fun getItemCount(): Int = data.size


    interface OnResultLoadedListener {
        fun onLoaded()
    }
}
