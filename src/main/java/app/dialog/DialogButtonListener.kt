/*
 * Confirm-button handler whose untyped fields are cast according to type. When type is 0, target
 * is an array of checked flags: if any flag is set, the no-argument callback runs and source, an
 * AlertDialog, is dismissed, and otherwise a toast asks the user to choose one. For any other
 * type, the target dialog is dismissed first, and then the callback receives source's text.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.evlazo.common.ToastUtils
import jawab.soal.matematika.R

class DialogButtonListener(
    private val target: Any,
    private val callback: Any?,
    private val source: KeyEvent.Callback,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // type 0: confirm of a multi-choice dialog, otherwise: confirm of an input dialog
        when(type) {
            0 -> {
                val checkedItems = target as Array<Boolean>
                checkedItems.forEach {
                    if (it) {
                        (callback as (() -> Unit)?)?.invoke()
                        (source as AlertDialog).dismiss()
                        return
                    }
                }
                ToastUtils.showShortToast(R.string.alert_choose_one)
            }
            else -> {
                (target as Dialog).dismiss()
                (callback as ((String) -> Unit)?)?.invoke((source as EditText).text.toString())
            }
        }

    }
}
