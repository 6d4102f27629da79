/*
 * Builds and shows a plain dialog with a title and a divided list of items. The rows come from
 * ChoiceAdapter, whose click listener is a SingleChoiceCallback that closes the dialog before it
 * forwards the chosen index to callback.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import util.dpToPx
import jawab.soal.matematika.R
import jawab.soal.matematika.dialog.SingleChoiceItemDecoration

object SingleChoiceDialog {
    fun showSingleChoice(context: Context, title:Int, items:Array<String>, callback: ((Int)->Unit)?) {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.bottom_choose_dialog_layout)
        dialog.findViewById<TextView>(R.id.top_title)
            .setText(title)
        val recycler = dialog.findViewById<RecyclerView>(R.id.top_recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.addItemDecoration(SingleChoiceItemDecoration(context))
        val adapter = ChoiceAdapter(context, items)
        adapter.listener = SingleChoiceCallback(dialog, callback)
        recycler.adapter = adapter
        // With more than six items, the list height is fixed at 400 dp so the list scrolls. The
        // params are assigned back so the view picks up the change.
        if (items.size > 6) {
            recycler.layoutParams = recycler.layoutParams.also {
                it.height = 400.dpToPx()
            }
        }
        dialog.show()
    }
}
