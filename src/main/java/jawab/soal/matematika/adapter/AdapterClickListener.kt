package jawab.soal.matematika.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.dialog.ChoiceAdapter

/**
 * Owner must be a SettingsAdapter for kind 0 and a ChoiceAdapter otherwise, or the cast throws.
 */
class AdapterClickListener(
    val owner: RecyclerView.Adapter<*>,
    val position: Int,
    val kind: Int
) : View.OnClickListener {

    // kind 0 handles a settings row, any other kind a choice row
    override fun onClick(v: View?) {
        when (kind) {
            0 -> SettingsAdapter.onItemClicked(owner as SettingsAdapter, position, v!!)
            else -> (owner as ChoiceAdapter).listener?.invoke(position)
        }
    }
}
