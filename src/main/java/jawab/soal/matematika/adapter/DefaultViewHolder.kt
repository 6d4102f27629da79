/*
 * Plain ViewHolder that adds nothing to the item view; SettingsAdapter uses it for its rows.
 */
package jawab.soal.matematika.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
