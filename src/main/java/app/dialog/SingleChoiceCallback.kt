/*
 * Dismisses the dialog, then passes the chosen index to the optional callback.
 */
package app.dialog

import android.app.Dialog

class SingleChoiceCallback(private val dialog: Dialog, private val callback: ((Int)->Unit)?) : (Int) -> Unit {
    override fun invoke(index: Int) {
        dialog.dismiss()
        callback?.invoke(index)
    }
}
