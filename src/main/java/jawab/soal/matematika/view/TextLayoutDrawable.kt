package jawab.soal.matematika.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.StaticLayout
import android.text.TextPaint

import app.util.TextResult

class TextLayoutDrawable constructor(private val result: TextResult) : Drawable() {
    private val fillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private val textPaint = TextPaint().apply {
        isAntiAlias = true
    }
    /** The paint's size before any line shrinks it: where lines without their own size start. */
    private val defaultTextSize = textPaint.textSize.toInt()
    private val sizeCache = mutableMapOf<Int, Float>()

    override fun draw(canvas: Canvas) {
        // The translated lines at their boxes mapped into the preview; with no lines, nothing is
        // drawn; lines lacking text or a box are skipped. All are turned by the result's angle.
        canvas.save()
        canvas.rotate(result.angle ?: 0f)
        result.textLines?.forEach { line ->
            val text = line.text ?: return@forEach
            val box = line.transformedBox ?: return@forEach
            
            // Draw filled background
            canvas.drawRect(box.left, box.top, box.right, box.bottom, fillPaint)

            // Draw the text from the box's top-left corner
            canvas.save()
            // The layout draws from the origin, so shifting to the box corner places it; restore
            // undoes this per line.
            canvas.translate(box.left, box.top)

            // Use line-specific text size if available, otherwise the paint's starting size
            val textSize = line.textSize ?: defaultTextSize
            
            // Binary search for the largest text size whose layout is lower than the box
            val optimalSize = sizeCache[textSize] ?: run {
                // Searches sizes 1 to the starting size for the largest whose wrapped layout is
                // strictly lower than the box.
                var left = 1
                var right = textSize
                var bestSize = textSize
                
                while (left <= right) {
                    val mid = (right - left) / 2 + left
                    textPaint.textSize = mid.toFloat()
                    
                    val height = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, box.width)
                        .setIncludePad(true)
                        .build()
                        .height
                    
                    if (height < box.height) {
                        left = mid + 1
                    } else {
                        right = mid - 1
                        // Rejected sizes only shrink, so this ends at the largest fitting size, or
                        // 0 if size 1 fails.
                        bestSize = mid - 1
                    }
                }
                
                (if (bestSize >= 0) bestSize else textSize) + 0.5f
            }

            // The chosen size is used with 0.5 added; if 14 fits but 15 does not, the paint gets
            // 14.5.
            textPaint.textSize = optimalSize
            val layout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, box.width)
                .setIncludePad(true)
                .build()
            
            layout.draw(canvas)
            
            canvas.restore()
        }
        canvas.restore()
    }

    /**
     * Alpha and color filter affect only the filled background, not the text.
     */
    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.setColorFilter(colorFilter)
    }

    override fun getOpacity(): Int = PixelFormat.TRANSPARENT
}
