/*
 * Makes the bottom sheet track whichever view starts a nested scroll, rather than a scrolling
 * child it recorded earlier.
 */
package com.google.android.material.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import java.lang.ref.WeakReference

/**
 * Sits in the material package to reach nestedScrollingChildrenRef.
 */
class BottomSheetNestScrollBehavior<V : View>(context: Context, attributeSet: AttributeSet) : BottomSheetBehavior<V>(context, attributeSet) {
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View,
        target: View, axes: Int, type: Int
    ): Boolean {
        // Clearing first leaves exactly one tracked child, the current target, held weakly so the
        // behavior does not keep it alive.
        nestedScrollingChildrenRef.clear()
        nestedScrollingChildrenRef.add(WeakReference(target))
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
    }

    companion object
}
