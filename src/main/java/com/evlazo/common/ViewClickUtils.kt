/*
 * Attaches click listeners that drop any click coming within 200 ms of the previous click.
 */
package com.evlazo.common

import android.view.View

object ViewClickUtils {

    @JvmStatic
    fun setThrottledClickListener(view: View, action: (View) -> Unit) {
        view.setOnClickListener(object : View.OnClickListener {
            // Kept per listener and starting at 0, so the first click always runs.
            var lastClickTime: Long = 0
            override fun onClick(v: View) {
                val current = System.currentTimeMillis()
                if (current - lastClickTime > 200) {
                    action.invoke(v)
                }
                // Updated on dropped clicks too, so steady rapid tapping stays ignored until a 200
                // ms gap.
                lastClickTime = current
            }
        })
    }
}

fun View.setOnClick(action: (View) -> Unit) = ViewClickUtils.setThrottledClickListener(this, action)
