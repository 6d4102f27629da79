/*
 * Image view that, when its bitmap has been recycled, swaps in a copy decoded from a local file
 * instead of drawing it. Drawing errors are printed rather than thrown.
 */
package jawab.soal.matematika.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class FixBitmapRecycledImageView(context: Context, attributeSet: AttributeSet) :
  AppCompatImageView(context, attributeSet) {
  private var filePath: String? = null
  /**
   * Decoded once on first use as RGB_565, two bytes per pixel, so setLocalFilePath must come
   * before that; a failed decode yields null.
   */
  private val bitmapDelegate = lazy {
    return@lazy try {
      BitmapFactory.Options().let {
        it.inPreferredConfig = Bitmap.Config.RGB_565
        BitmapFactory.decodeFile(filePath, it)
      }
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }
  private val bitmap: Bitmap? by bitmapDelegate

  override fun onDraw(canvas: Canvas) {
    try {
      // a recycled bitmap is replaced by one decoded again from the local file
      drawable.let { it as? BitmapDrawable }?.bitmap.let {
        if (it != null && it.isRecycled) {
          setImageBitmap(bitmap)
          // setImageBitmap requests a new draw, so this frame is skipped.
          return
        }
      }
      super.onDraw(canvas)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun setLocalFilePath(filePath: String?) {
    this.filePath = filePath
  }
}
