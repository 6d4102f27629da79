/*
 * Wraps another drawable and draws it rotated about its centre and inset by an amount tied to a
 * progress value; both setters store a value and call invalidateSelf so the host redraws. Rotation
 * and inset are measured from a frame fixed at construction to the inner drawable's intrinsic
 * size, and a null inner drawable draws nothing.
 */
package jawab.soal.matematika.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.IntRange
import androidx.annotation.Keep
import util.dpToPx

class CameraButtonDrawable(private val drawable: Drawable?) : Drawable() {

    private var progress = 0f
    var rotation = 0f
    private val bounds: Rect = Rect(
        0,
        0,
        drawable?.intrinsicWidth ?: 0,
        drawable?.intrinsicHeight ?: 0
    )

    init {
        this.bounds.apply {
            setBounds(bounds)
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(rotation, bounds.centerX().toFloat(), bounds.centerY().toFloat())
        // Each side moves in by 5.dpToPx() times progress, truncated to an int; at 40 percent the
        // inset is 0.4 of that value on every side.
        val paddingSize = (5.dpToPx() * progress).toInt();
        drawable?.setBounds(
            bounds.left + paddingSize,
            bounds.top + paddingSize,
            bounds.right - paddingSize,
            bounds.bottom - paddingSize
        )
        drawable?.draw(canvas)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        drawable?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    @Keep
    fun setProgress(@IntRange(from = 0, to = 100) percent: Int) {
        progress = percent / 100f;
        invalidateSelf()
    }

    @Keep
    fun setRotate(degrees: Float) {
        rotation = degrees;
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
