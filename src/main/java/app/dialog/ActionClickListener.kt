/*
 * Runs the action first, then dismisses the dialog, on each click of the attached view.
 */
package app.dialog

import android.app.AlertDialog
import android.view.View

class ActionClickListener(
    private val action: () -> Unit,
    private val dialog: AlertDialog
) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        action()
        dialog.dismiss()
    }
}
