/*
 * Holds helpers for theme attributes, margins, colors and direction-aware placement of views; each
 * helper also has an extension function that calls the object. layoutWithGravity places a measured
 * child in its parent. From the gravity and the layout direction, it decides whether left counts
 * from the left edge or is mirrored from the parent's right edge.
 */
package com.evlazo.common

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object ViewLayoutUtils {

    @JvmStatic
    fun resolveThemeAttr(context: Context, @AttrRes attrId: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attrId, typedValue, true)
        // Only the resource id is returned, so an attribute that resolves to an inline value, or
        // doesn't resolve, gives 0.
        return typedValue.resourceId
    }

    /**
     * Only views whose layout params carry margins change; for others the call does nothing. No
     * new layout is requested here.
     */
    @JvmStatic
    fun setViewMargins(view: View,
                              left : Int = 0,
                              top: Int = 0,
                              right: Int = 0,
                              bottom: Int = 0) {

        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(left,top, right,  bottom)
    }

    @JvmStatic
    fun setSelectableBackground(view: TextView){
        view.setBackgroundResource(resolveThemeAttr(view.context, android.R.attr.selectableItemBackground))
    }

    @JvmStatic
    fun getColorFromRes(view: TextView, @ColorRes colorId: Int) : Int {
        return ContextCompat.getColor(view.context, colorId)
    }

    @JvmStatic
    fun isRtl(view: View): Boolean {
        val resources = view.context.resources
        // Uses the configuration's direction, not the view's own resolved layout direction.
        return resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    @JvmStatic
    fun layoutWithGravity(view: View, left: Int, top: Int, gravity: Int = Gravity.START) {
        // Only an exact START counts as start; END, LEFT or any other value takes the mirrored
        // side.
        val leftMostLocation = if (gravity == Gravity.START) {
            !isRtl(view)
        } else {
            isRtl(view)
        }

        // The view must already be measured, since its measured width and height set its bounds.
        if (leftMostLocation) {
            view.layout(left, top, left + view.measuredWidth, top + view.measuredHeight)
        } else {
            val parentContainer = if (view.parent is ViewGroup) {
                view.parent as ViewGroup
            } else {
                null
            }
            val w = parentContainer?.measuredWidth ?: 0
            // Example: a parent 1080 wide, left 16 and a child 200 wide give horizontal bounds 864
            // to 1064. With no ViewGroup parent the width is 0 and the bounds go negative.
            val rightMostOffset = w - left
            view.layout(
                rightMostOffset - view.measuredWidth,
                top,
                rightMostOffset,
                top + view.measuredHeight
            )
        }
    }
}

fun Context.resolveThemeAttr(@AttrRes attrId: Int) = ViewLayoutUtils.resolveThemeAttr(this, attrId)

fun View.setViewMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) =
    ViewLayoutUtils.setViewMargins(this, left, top, right, bottom)

fun TextView.setSelectableBackground() = ViewLayoutUtils.setSelectableBackground(this)

fun TextView.getColorFromRes(@ColorRes colorId: Int) = ViewLayoutUtils.getColorFromRes(this, colorId)

fun View.layoutWithGravity(left: Int, top: Int, gravity: Int = Gravity.START) =
    ViewLayoutUtils.layoutWithGravity(this, left, top, gravity)

/** Lays the view out at (left, top) from the start edge. */
fun View.layoutAtStart(left: Int, top: Int) = ViewLayoutUtils.layoutWithGravity(this, left, top, Gravity.START)
