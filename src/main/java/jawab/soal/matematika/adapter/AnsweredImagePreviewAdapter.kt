/*
 * Shows a pageable set of photos from URLs, one inflated page per item, each loaded by Glide while
 * a progress bar spins. instantiateItem tags each page root with its PhotoView, and setPrimaryItem
 * reads that tag back so getCurrentItemView can hand out the photo the pager currently shows.
 * ProgressImageListener hides the bar when a load ends and reports successful loads to the
 * adapter's callback.
 */
package jawab.soal.matematika.adapter

import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.evlazo.common.ViewVisibilityUtils
import jawab.soal.matematika.R
import jawab.soal.matematika.view.PhotoView
import kotlinx.parcelize.Parcelize
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * A null list is treated like an empty one, so the pager shows no pages.
 */
class AnsweredImagePreviewAdapter(
    private val imageLists: List<PhotoInfo>?,
    val onImageLoadComplete: () -> Unit = {}
) : PagerAdapter() {

    // Stays null until the pager first calls setPrimaryItem.
    private var currImageView: PhotoView? = null

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as? View)
    }

    override fun getCount(): Int = imageLists?.size ?: 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layout =
            LayoutInflater.from(container.context).inflate(
                R.layout.vp_image_att_item,
                container,
                false
            )
        val pb = layout.findViewById<ProgressBar>(R.id.image_pager_item_bar)
        val imageView = layout.findViewById<PhotoView>(R.id.image_pager_item_image)
        // Stored so setPrimaryItem can find the photo from the page root that the pager passes
        // back.
        layout.tag = imageView

        ViewVisibilityUtils.setVisible(pb)
        // The progress bar is hidden again once the image has loaded or failed
        Glide.with(container.context)
            .load(imageLists?.get(position)?.url)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .listener(ProgressImageListener(pb, this))
            .into(imageView)

        // The page root is both added and returned as the page key, which is why isViewFromObject
        // compares by identity.
        container.addView(layout)
        return layout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            if (obj.tag is PhotoView) {
                currImageView = obj.tag as? PhotoView
            }
        }
    }

    fun getCurrentItemView(): PhotoView? = currImageView


    class ProgressImageListener(
        private val bar: ProgressBar,
        private val adapter: AnsweredImagePreviewAdapter
    ) : RequestListener<Drawable> {
        /**
         * Only this path runs the adapter's onImageLoadComplete; onLoadFailed hides the bar without it.
         */
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            ViewVisibilityUtils.setGoneAll(bar)
            adapter.onImageLoadComplete()
            // Returning false lets Glide still put the drawable into the PhotoView.
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            ViewVisibilityUtils.setGoneAll(bar)
            // Returning false lets Glide go on with its own failure handling for the target.
            return false
        }

    }


    @Parcelize
    data class PhotoInfo(val url: String, val group: String): Parcelable

}
