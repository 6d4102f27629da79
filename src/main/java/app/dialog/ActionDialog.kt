/*
 * Shows a non-cancelable dialog built from the dialog_action2 layout. The listener on its
 * dialog_action button needs the dialog that show() returns, and it runs the action and then
 * dismisses that dialog.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import jawab.soal.matematika.R

object ActionDialog {
    fun show(context: Context, action: () -> Unit) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_action2, null)
        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(false)
            .show()
        view.findViewById<Button>(R.id.dialog_action).setOnClickListener(
            ActionClickListener(action, dialog)
        )
    }
}
