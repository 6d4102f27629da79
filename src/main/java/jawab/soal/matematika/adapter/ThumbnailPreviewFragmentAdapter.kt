/*
 * Shows album photos as a thumbnail grid or strip, loading each image with Glide and a cross-fade.
 * Only the first photo shows the latest label. Each tap passes the photo's uri and position to
 * onItemClick, whose default ignores it.
 */
package jawab.soal.matematika.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import album.Album

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import jawab.soal.matematika.R

class ThumbnailPreviewFragmentAdapter(
    val photos: List<Album.Photo>,
    val onItemClick: (Uri, Int) -> Unit = { _, _ -> }
) : RecyclerView.Adapter<ThumbnailPreviewFragmentAdapter.ThumbnailViewHolder>() {

    class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivThumbnail: ImageView = itemView.findViewById(R.id.ivThumbnail)
        val tvLatest: TextView = itemView.findViewById(R.id.tvLatest)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_thumbnail, parent, false)
        return ThumbnailViewHolder(view)
    }

    override fun getItemCount(): Int = photos.size

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        val photo = photos[position]
        // Glide ties the request to the view, so loading into a recycled holder replaces its
        // earlier image request.
        holder.ivThumbnail.let { Glide.with(it.context).load(photo.uri).transition(DrawableTransitionOptions.withCrossFade()).into(it) }
        // Both branches set visibility because holders are recycled; a holder first bound at
        // position 0 would otherwise keep the label when it is reused elsewhere.
        holder.tvLatest.visibility = if (position == 0) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            // The uri and position are captured when the row is bound, and every bind replaces the
            // listener.
            onItemClick(photo.uri, position)
        }
    }
}
