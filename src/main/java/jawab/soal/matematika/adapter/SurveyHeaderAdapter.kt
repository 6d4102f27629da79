/*
 * Supplies exactly one row, inflated from the survey header layout. The header is static, so
 * binding does nothing and the item id is just the position.
 */
package jawab.soal.matematika.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jawab.soal.matematika.R

class SurveyHeaderAdapter : RecyclerView.Adapter<DefaultViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_survey_header, parent, false)

        return DefaultViewHolder(view)
    }

    /**
     * The header shows no data that depends on position, so there is nothing to bind.
     */
    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {}

    override fun getItemCount(): Int = 1

    override fun getItemId(position: Int): Long = position.toLong()
}
