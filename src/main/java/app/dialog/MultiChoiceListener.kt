/*
 * Records each multi-choice toggle by writing isChecked into checkedItems at the clicked index.
 */
package app.dialog

import android.content.DialogInterface

class MultiChoiceListener(private val checkedItems: Array<Boolean>) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        checkedItems[which] = isChecked
    }
}
