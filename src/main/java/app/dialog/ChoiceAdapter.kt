/*
 * Recycler adapter that shows each string in items as one row inflated from
 * recycle_language_layout. Tapping a row's label passes that row's position to the optional
 * listener, and nothing happens while listener is null.
 */
package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jawab.soal.matematika.R

class ChoiceAdapter (
    private val context: Context,
    private val items: Array<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: ((Int) -> Unit)? = null

    override fun getItemCount(): Int = items.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val choiceHolder = holder as ChoiceViewHolder
        val item = items[position]
        with(choiceHolder.label) {
            text = item
            // The position is captured when the row is bound.
            setOnClickListener { listener?.invoke(position) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ChoiceViewHolder(LayoutInflater.from(context).inflate(R.layout.recycle_language_layout, parent, false))
}
