/*
 * Shows a swipeable gallery of answer images passed in the intent, starting at the photo whose url
 * matches the "url" extra. The toolbar title (the photo's group in coloured brackets) and the
 * "n/total" indicator are set once for the start page, then again on every page change. Each tap
 * on the rotate button turns the image on the current page 90 degrees. The rotated bitmap is kept
 * on that page view, so successive turns build on each other.
 */
package jawab.soal.matematika.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import androidx.viewpager.widget.ViewPager
import com.evlazo.common.ViewClickUtils
import com.evlazo.common.ViewVisibilityUtils
import jawab.soal.matematika.R
import jawab.soal.matematika.adapter.AnsweredImagePreviewAdapter

class AnsweredImageActivity : BaseActivity() {

    private lateinit var ivRotate: ImageView
    private lateinit var viewPager: ViewPager
    private lateinit var tvIndicator: TextView
    private var mImageAdapter: AnsweredImagePreviewAdapter? = null
    private var mHtmlPhotoList: List<AnsweredImagePreviewAdapter.PhotoInfo>? = null
    private var mCurrentUrl: String? = null
    private lateinit var toolbarTitle: TextView

    override val layoutId: Int = R.layout.activity_main_answer_image

    /**
     * Reads from the view's stored overlay bitmap when there is one, otherwise from its drawable,
     * so each call rotates the previous result: four calls of 90 bring the image back to where it
     * started. Nothing happens while the current page has no drawable.
     */
    private fun rotate(rotateDegree: Int) {
        val curView = mImageAdapter?.getCurrentItemView()
        if (curView != null && curView.drawable != null) {
            val matrix = Matrix()
            matrix.postRotate(rotateDegree.toFloat())
            val bitmapOverlay = curView.overlayBitmap
            val bitmap = bitmapOverlay ?: curView.drawable.toBitmap()
            val rotatedImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            curView.overlayBitmap = rotatedImage
            curView.setImageBitmap(rotatedImage)
        }
    }

    private fun setUpIndicator(pos: Int) {
        // Shows a one-based position: pos 0 in a five-photo list gives "1/5".
        tvIndicator.text = String.format("%s/%s", pos + 1, mHtmlPhotoList?.size)
    }

    private fun setUpTitle(pos: Int) {
        val group = mHtmlPhotoList?.get(pos)?.group
        toolbarTitle.text = Html.fromHtml(
            """
            <font color="#FF6B08">[</font>$group<font color="#FF6B08">]</font>
        """.trimIndent()
        )
    }

    override fun findViews() {
        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbarTitle.setTextColor(Color.WHITE)
        ivRotate = findViewById(R.id.rotate)
        viewPager = findViewById(R.id.view_pager)
        tvIndicator = findViewById(R.id.image_index)
    }

    override fun initControls(b: Bundle?) {
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        mHtmlPhotoList = intent.getParcelableArrayListExtra("key_photos")
        mCurrentUrl = intent.getStringExtra("url")
        // The rotate button is made visible only through this adapter callback.
        mImageAdapter = AnsweredImagePreviewAdapter(mHtmlPhotoList) {
            ViewVisibilityUtils.setVisible(ivRotate)
        }
        viewPager.adapter = mImageAdapter
        // The start page is chosen by matching url; with no photo list the pager starts at 0.
        val startIndex = mHtmlPhotoList?.indexOfFirst { it.url == mCurrentUrl } ?: 0
        viewPager.currentItem = startIndex

        // Title and indicator are set here for the start page, because the page-change listener is
        // only added afterwards and does not report the initial page.
        setUpTitle(viewPager.currentItem)
        tvIndicator.text = String.format("%s/%s", viewPager.currentItem + 1, mHtmlPhotoList?.size)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                setUpIndicator(position)
                setUpTitle(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        ViewClickUtils.setThrottledClickListener(ivRotate) { rotate(90) }
    }
}
