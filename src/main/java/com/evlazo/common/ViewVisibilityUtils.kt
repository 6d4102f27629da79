/*
 * Adjusts view sizing and visibility. scaleDensityToScreen rewrites the display metrics of the
 * view's resources so the screen width equals 360 density-independent pixels. The other methods
 * set the layout size or visibility, and the vararg forms skip null views.
 */
package com.evlazo.common

import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

object ViewVisibilityUtils {
    @JvmStatic
    fun scaleDensityToScreen(view: View) {
        // Changes the DisplayMetrics object held by these Resources in place, so every later
        // dimension lookup through them uses the new density.
        view.context.resources.displayMetrics?.let { targetMetrics ->
            val targetDensity = DisplayLocaleUtils.getScreenWidth() / 360f
            // For a 1080-pixel-wide screen the density becomes 3.0 and densityDpi 160 * 3 = 480.
            if (targetMetrics.density != targetDensity) {
                targetMetrics.density = targetDensity
                targetMetrics.densityDpi = (DisplayMetrics.DENSITY_DEFAULT * targetDensity).toInt()
                with(Resources.getSystem().displayMetrics) {
                    // Keeps the system font-scale ratio: with system scaledDensity 3.3 and density
                    // 3.0, the new scaledDensity is 1.1 times the target density.
                    targetMetrics.scaledDensity = 1.0f * scaledDensity / density * targetDensity
                }
            }
        }
    }

    @JvmStatic
    fun setSize(view: View, width: Int, height: Int) {
        if (view.layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(width, height)
        } else {
            // Changing these fields doesn't request a new layout by itself.
            view.layoutParams.width = width
            view.layoutParams.height = height
        }
    }

    @JvmStatic
    fun setGone(view: View){
        view.visibility = View.GONE
    }

    @JvmStatic
    fun setGoneAll(vararg views: View?) {
        views.forEach {
            it?.let { setGone(it) }
        }
    }

    @JvmStatic
    fun setVisible(view: View){
        view.visibility = View.VISIBLE
    }


    @JvmStatic
    fun setVisibleAll(vararg views: View?) {
        views.forEach {
            it?.let { setVisible(it) }
        }
    }
}

fun View.setGone() = ViewVisibilityUtils.setGone(this)

fun View.scaleDensityToScreen() = ViewVisibilityUtils.scaleDensityToScreen(this)

fun View.visible() = ViewVisibilityUtils.setVisible(this)
