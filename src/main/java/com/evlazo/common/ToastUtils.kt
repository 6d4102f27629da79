/*
 * Shows toasts through the shared application context, and does nothing when that context or the
 * given text is missing.
 */
package com.evlazo.common

import android.content.Context
import android.widget.Toast

import androidx.annotation.StringRes

object ToastUtils {

    @JvmStatic
    fun showShortToast(@StringRes resId: Int){
        ContextProvider.appContext?.let {
            Toast.makeText(it, resId, Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun showLongToast(@StringRes resId: Int){
        ContextProvider.appContext?.let {
            Toast.makeText(it, resId, Toast.LENGTH_LONG).show()
        }
    }

    @JvmStatic
    fun showShortTextToast(text: String?) {
        // A null text is dropped instead of being shown.
        text?: return
        ContextProvider.appContext?.let {
            Toast.makeText(it, text, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Uses the application context from ToastUtils, not the receiver.
 */
fun Context.toastShort(@StringRes resId: Int) = ToastUtils.showShortToast(resId)
