/*
 * Shows survey options as a single-choice list whose selected index lives in
 * SurveyViewModel.selectedPosition. A tap writes the new index to the view model and asks for
 * partial rebinds of the old and new rows. Those partial rebinds only toggle the selected state
 * and leave the text alone, while full binds set the title and the state together.
 */
package jawab.soal.matematika.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jawab.soal.matematika.R

class SurveyAdapter(
    private val viewModel: SurveyViewModel,
    private val titles: Array<String>
) : RecyclerView.Adapter<SurveyAdapter.SurveyItemViewHolder>() {

    inner class SurveyItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvScore: TextView = itemView.findViewById(R.id.tvScore)

        init {
            // Move the selection to the tapped item and refresh both rows
            itemView.setOnClickListener {
                val adapterPos = bindingAdapterPosition
                // A null value means nothing is selected yet and is treated as -1.
                val currSelected = viewModel.selectedPosition.value ?: -1
                if (adapterPos == currSelected) return@setOnClickListener

                // Example: with 2 selected, tapping 4 rebinds row 2, stores 4, then rebinds row 4.
                // On the next layout row 2 compares against 4 and turns unselected, and row 4
                // turns selected.
                notifyItemChanged(currSelected, true)
                viewModel.selectedPosition.value = adapterPos
                notifyItemChanged(adapterPos, true)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_survey, parent, false)
        return SurveyItemViewHolder(view)
    }

    override fun getItemCount(): Int = titles.size

    override fun onBindViewHolder(holder: SurveyItemViewHolder, position: Int) {
        holder.tvScore.text = titles[position]
        updateStatus(holder, position)
    }

    override fun onBindViewHolder(
        holder: SurveyItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payload the call goes through super to the two-argument bind; the true payload
        // sent on clicks takes the lighter path.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads)
        else
            updateStatus(holder, position)
    }

    override fun getItemId(position: Int): Long = position.toLong()

    private fun updateStatus(holder: SurveyItemViewHolder, position: Int) {
        // While the value is null no position matches, so every row shows as unselected.
        holder.tvScore.isSelected = position == viewModel.selectedPosition.value
    }
}
