/*
 * Supplies ViewPager2 with one fragment per result page of a cut question. The type of each
 * ResultBase picks the fragment, and the page index picks its bitmap from bitmapList. Page
 * identity is the result's hashCode: getItemId reports it and containsItem checks it, so
 * ViewPager2 keeps or recreates fragments by that value.
 */
package jawab.soal.matematika.adapter

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import jawab.soal.matematika.fragment.CutQuestionNoNetworkFragment
import jawab.soal.matematika.fragment.CutQuestionNoResultFragment
import jawab.soal.matematika.fragment.CutQuestionOverLimitFragment
import jawab.soal.matematika.fragment.SingleQuestionResultFragment
import search.CutOverLimitResult
import search.CutNoResult
import search.NetworkUnavailableResult
import search.QuestionRegionResult
import search.ResultBase

class CutQuestionResultAdapter(
    activity: FragmentActivity,
    private val data: List<ResultBase>,
    private val bitmapList: List<Bitmap?>
) : FragmentStateAdapter(activity) {
    /**
     * ViewPager2 calls this to check whether a saved fragment's id still belongs to some result; a
     * result whose hash changes loses its old fragment.
     */
    override fun containsItem(itemId: Long): Boolean =
        data.any { it.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment =
        when (val item = data[position]) {
            is QuestionRegionResult -> SingleQuestionResultFragment().also {
                // bitmapList lines up with data by index; a shorter list yields null instead of
                // throwing.
                it.bitmap = bitmapList.getOrNull(position)
                // One-based label: position 0 shows "1".
                it.questionIndex = (position + 1).toString()
            }
            is NetworkUnavailableResult -> {
                CutQuestionNoNetworkFragment().also {
                    it.refreshAction = item.refreshAction
                }
            }
            is CutOverLimitResult -> {
                // CutOverLimitResult marks a page too large to upload.
                CutQuestionOverLimitFragment()
            }
            is CutNoResult -> {
                CutQuestionNoResultFragment()
            }
        }


    /**
     * Out-of-range positions yield 0 rather than throwing.
     */
    override fun getItemId(position: Int): Long = data.getOrNull(position)?.hashCode()?.toLong() ?: 0L

    override fun getItemCount(): Int = data.size

}
