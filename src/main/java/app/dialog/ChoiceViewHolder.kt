/*
 * Row holder that looks up the language_label text view once, when the row is created.
 */
package app.dialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jawab.soal.matematika.R

class ChoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val label: TextView = itemView.findViewById(R.id.language_label)
}
