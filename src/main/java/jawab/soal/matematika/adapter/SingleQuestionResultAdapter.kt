/*
 * Turns a list of search results into ViewPager2 pages, one fragment for each result, picked by
 * the result's runtime type. Question results become basic question pages, web results become web
 * pages, and no-network, empty and over-limit results become their matching status pages. The
 * optional loaded listener is handed to the first question page, but status pages fire it straight
 * away while they are created. Item ids come from each result's hashCode, so the adapter tracks
 * pages by result rather than by position.
 */
package jawab.soal.matematika.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import jawab.soal.matematika.fragment.BaseFragment
import jawab.soal.matematika.fragment.MultiQuestionNoNetworkFragment
import jawab.soal.matematika.fragment.MultiQuestionNoResultFragment
import jawab.soal.matematika.fragment.QuestionBasicFragment
import jawab.soal.matematika.fragment.QuestionOverLimitFragment
import jawab.soal.matematika.fragment.QuestionWebFragment

import search.EmptyResult
import search.OverLimitResult
import search.NoNetworkResult
import search.Question
import search.ResultItem
import search.WebResult

class SingleQuestionResultAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val data: List<ResultItem>,
    private val questionIndex: String,
    private val onResultLoaded: QuestionResultAdapter.OnResultLoadedListener? = null
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = data.size

    override fun createFragment(position: Int): Fragment {
        // The smart cast on data[position] does not carry into the branches, so each branch casts
        // again.
        val fragment: BaseFragment = when (data[position]) {
            is Question -> QuestionBasicFragment().apply {
                question = data[position] as Question
                isFromBookmark = false

                // Only the first page reports loading, so swiping to later questions does not fire
                // the listener again.
                if (position == 0) {
                    setOnLoaded(onResultLoaded)
                }
            }

            is WebResult -> QuestionWebFragment.newInstance(
                (data[position] as WebResult).webUrl, "fullpage", questionIndex
            )

            is NoNetworkResult -> {
                // Status pages have nothing to load, so the listener fires as soon as the fragment
                // is built.
                onResultLoaded?.onLoaded()
                MultiQuestionNoNetworkFragment().apply {
                    refreshAction = (data[position] as NoNetworkResult).refreshAction
                }
            }

            is EmptyResult -> {
                onResultLoaded?.onLoaded()
                MultiQuestionNoResultFragment().apply {
                    refreshAction = (data[position] as EmptyResult).refreshAction
                }
            }

            is OverLimitResult -> {
                onResultLoaded?.onLoaded()
                QuestionOverLimitFragment()
            }
        }
        return fragment
    }

    /**
     * FragmentStateAdapter keys its saved fragments by this id, so a result keeps its fragment
     * when the list around it shifts.
     */
    override fun getItemId(position: Int): Long {
        return data[position].hashCode().toLong()
    }

    /**
     * Must agree with getItemId: an id counts as present when any current result hashes to it,
     * otherwise its fragment is removed.
     */
    override fun containsItem(itemId: Long): Boolean {
        return data.any { it.hashCode().toLong() == itemId }
    }
}
