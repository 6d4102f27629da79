/*
 * Tab bar with one tab per search result. Each tab uses a custom text view that grows to 1.2x
 * scale when its tab is selected and shrinks back to 1.0x when unselected. setTabTitlesCollapsed
 * rebuilds every tab from a result list. The selection listener added at construction drives the
 * animation.
 */
package jawab.soal.matematika.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import jawab.soal.matematika.R
import search.ResultItem

class ResultTabLayout(context: Context, attributeSet: AttributeSet?) : TabLayout(context, attributeSet) {

  init {
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab?) {
        animateTabSelection(tab?.customView, true)
      }

      override fun onTabUnselected(tab: TabLayout.Tab?) {
        animateTabSelection(tab?.customView, false)
      }

      override fun onTabReselected(tab: TabLayout.Tab?) {
      }
    })
  }

  /**
   * Marks the TextView selected or not, then runs a fresh 200 ms animation on both axes, for
   * example from 1.0 to 1.2 on selection.
   */
  private fun animateTabSelection(view: View?, isSelected: Boolean) {
    (view as? TextView)?.isSelected = isSelected

    val (start, end) = if (isSelected) Pair(1.0f, 1.2f) else Pair(1.2f, 1.0f)
    val animator = ObjectAnimator.ofPropertyValuesHolder(
      view,
      PropertyValuesHolder.ofFloat("scaleX", start, end),
      PropertyValuesHolder.ofFloat("scaleY", start, end)
    )

    animator.duration = 200
    animator.start()
  }

  fun setTabTitlesCollapsed(items: List<ResultItem>) {
    removeAllTabs()
    items.forEach { item ->
      val tab = newTab()
      // attachToRoot is false, so the item_tab root is returned rather than added to tab.view by
      // this call.
      tab.customView = LayoutInflater.from(tab.view.context).inflate(R.layout.item_tab, tab.view, false)
      tab.customView?.findViewById<TextView>(R.id.tvTabTitle)?.text = item.text
      // tabCount is read before this tab is added, so only the first item's tab is added as
      // selected.
      addTab(tab, tabCount == 0)
    }
  }
}
