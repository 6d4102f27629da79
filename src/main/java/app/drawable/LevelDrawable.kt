/*
 * Draws a pill-shaped bubble, with a band over it that grows from the left edge in proportion to
 * the drawable level.
 */
package app.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A rounded bubble with a light band that sweeps across it as the level rises from 0 to 10000;
 * at level 0 only the bubble shows.
 */
class LevelDrawable : Drawable() {
    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xE61E88E5.toInt() }
    private val sweepPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x66FFFFFF }

    override fun draw(canvas: Canvas) {
        val rect = RectF(bounds)
        // A radius of half the height gives fully rounded ends.
        val radius = rect.height() / 2
        canvas.drawRoundRect(rect, radius, radius, bubblePaint)
        if (level > 0) {
            // Maps the level linearly onto the width: level 2500 on a 400 px bubble ends the band
            // 100 px from the left.
            val right = rect.left + rect.width() * level / 10000f
            canvas.drawRoundRect(RectF(rect.left, rect.top, right, rect.bottom), radius, radius, sweepPaint)
        }
    }

    override fun onLevelChange(level: Int): Boolean {
        // Redraws at once; returning true tells the framework that the level change altered the
        // look.
        invalidateSelf()
        return true
    }

    /**
     * Only the bubble paint takes alpha and the colour filter; the band keeps its own fixed
     * colour.
     */
    override fun setAlpha(alpha: Int) {
        bubblePaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        bubblePaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
