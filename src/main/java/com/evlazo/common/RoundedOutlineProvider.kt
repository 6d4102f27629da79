/*
 * Gives a view a rounded-rectangle outline of fixed radius that follows its current width and
 * height.
 */
package com.evlazo.common

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundedOutlineProvider(@JvmField val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
