/*
 * Shows a photo grid made of an optional camera tile first, then example images, then the added
 * photo Uris. cameraSize and sampleSize are each 0 or the size of their block. Together with data
 * they set the item count, the view type and the offset from adapter position into exampleRes or
 * data. The adapter keeps the caller's list, so after that list changes onListChanged must run
 * before RecyclerView is notified. Clicks are passed out through addPhoto and deleteItem.
 */
package jawab.soal.matematika.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import jawab.soal.matematika.R
import com.bumptech.glide.load.engine.DiskCacheStrategy

class PhotoAdapter(
    private val context: Context,
    private val data: List<Uri>,
    private val exampleRes: List<Int>,
    private val maxPhotoSize: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var addPhoto: (() -> Unit)? = null
    /**
     * Receives the index into data and the adapter position of the tapped photo.
     */
    var deleteItem: ((position: Int, originPosition: Int) -> Unit)? = null

    var cameraSize = 1
    var sampleSize = exampleRes.size


    /**
     * Example: with data empty, two examples and the camera shown, this gives 1 + 2 + 0 = 3 items.
     */
    override fun getItemCount(): Int = cameraSize + sampleSize + data.size

    // View types: 2 = camera, 0 = example, 1 = added photo
    override fun getItemViewType(position: Int): Int {
        return when {
            cameraSize > 0 && position == 0 -> 2
            sampleSize > 0 && cameraSize <= position && position <= cameraSize + exampleRes.size -> 0
            cameraSize + sampleSize <= position && position < cameraSize + sampleSize + data.size -> 1
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ExampleViewHolder -> {
                holder.ivExample.setImageResource(exampleRes[position - cameraSize])
            }
            is PhotoViewHolder -> {
                // Example: with the camera shown and no examples, position 2 maps to data index 1.
                val itemPosition = position - cameraSize - sampleSize
                Glide.with(holder.ivPhoto.context)
                        .load(data[itemPosition])
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivPhoto)
                // Both positions are captured at bind time, so the callback reports where the
                // photo sat when it was last bound.
                holder.ivCancel.setOnClickListener { deleteItem?.invoke(itemPosition, position) }
            }
            is CameraViewHolder -> {
                holder.ivCamera.setOnClickListener { addPhoto?.invoke() }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                ExampleViewHolder(View.inflate(context, R.layout.list_item_example_added_photo, null))
            }
            1 -> {
                PhotoViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.list_item_added_photo, parent, false)
                )
            }
            2 -> {
                CameraViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.list_item_camera_added_photo, parent, false)
                )
            }
            else -> {
                CameraViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.list_item_camera_added_photo, parent, false)
                )
            }

        }
    }

    class ExampleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivExample: ImageView = itemView.findViewById(R.id.iv_example)
    }

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPhoto: ImageView = itemView.findViewById(R.id.iv_photo)
        val ivCancel: ImageView = itemView.findViewById(R.id.iv_cancel)
    }

    class CameraViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivCamera: ImageView = itemView.findViewById(R.id.iv_camera)
    }

    fun onListChanged() {
        // Examples show only while no photo is added, and the camera tile hides once data reaches
        // maxPhotoSize; for example, maxPhotoSize 9 with 9 photos gives 0 + 0 + 9 items.
        sampleSize = if (data.size > 0) 0 else exampleRes.size
        cameraSize = if (data.size >= maxPhotoSize) 0 else 1
    }
}
