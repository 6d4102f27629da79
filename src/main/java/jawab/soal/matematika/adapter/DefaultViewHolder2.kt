/*
 * Wraps an item view in a RecyclerView view holder without extra fields.
 */
package jawab.soal.matematika.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class DefaultViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView)
