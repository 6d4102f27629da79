/*
 * Shows a full-screen preview of one image whose address comes from the "url" intent extra. Glide
 * loads the image into a single ImageView, and the action bar offers a close icon instead of a
 * title.
 */
package jawab.soal.matematika.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import jawab.soal.matematika.R

class ImageActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.preview_image

    private lateinit var ivImage: ImageView

    override fun findViews() {
        ivImage = findViewById(R.id.iv_image)

    }

    override fun initControls(savedInstanceState: Bundle?) {
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        window.statusBarColor = Color.TRANSPARENT
        // These flags let the layout extend under the now transparent status bar.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

        val url = intent.getStringExtra("url")
        Glide.with(ivImage.context)
                .load(url)
                .placeholder(0)
                .into(ivImage)
    }
}
