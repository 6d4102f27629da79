/*
 * Adapts a lambda to ViewPager's page-change listener; only selected page positions are forwarded,
 * and scroll and state callbacks are ignored.
 */
package com.evlazo.common

import androidx.viewpager.widget.ViewPager

class OnPageSelectedListener(private val onPageSelected: (Int) -> Unit) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) = onPageSelected.invoke(position)
}
