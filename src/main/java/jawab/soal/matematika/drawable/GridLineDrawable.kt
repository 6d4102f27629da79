/*
 * Draws a rule-of-thirds guide: two horizontal and two vertical white lines that fade away from
 * the centre, with two text hints between them that turn with rotation. Every position comes from
 * the constructor's width and height, never from the bounds the host sets, and all of them are
 * computed once. Alpha and colour filter reach only the lines; the text paint keeps its own
 * colour.
 */
package jawab.soal.matematika.drawable

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.drawable.Drawable
import androidx.annotation.Keep
import com.evlazo.common.ContextProvider
import jawab.soal.matematika.R
import kotlin.math.abs
import util.dpToPx

class GridLineDrawable(
    private val width: Float,
    private val height: Float
) : Drawable() {

    private val linePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val centerX = width / 2
    private val centerY = height / 2

    /**
     * Shades along the y axis from the centre down to the bottom edge, mirrored upward, so the
     * vertical lines are brightest at mid-height and fade toward top and bottom.
     */
    private val horizontalGradient: LinearGradient = LinearGradient(
        centerX, centerY, centerX, height, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.MIRROR
    )

    /**
     * Shades along the x axis from the centre to the right edge, mirrored leftward, so the
     * horizontal lines fade toward both sides.
     */
    private val verticalGradient: LinearGradient = LinearGradient(
        centerX, centerY, width, centerY, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.MIRROR
    )

    var rotation: Float = 0f
    private var topLabel: String = ""
    private var bottomLabel: String = ""

    private val verticalLinePositions: FloatArray
    private val horizontalLinePositions: FloatArray

    init {
        linePaint.apply {
            color = Color.WHITE
            strokeWidth = 1f
            style = Paint.Style.FILL
        }

        // 白色文字
        textPaint.apply {
            color = Color.WHITE
            // Twelve scaled pixels, so the hint text follows the system font-size setting.
            textSize = 12 * Resources.getSystem().displayMetrics.scaledDensity
            textAlign = Paint.Align.CENTER
            setShadowLayer(
                10f,
                0f,
                0f,
                Color.parseColor("#19000000")
            )
        }

        // Thirds of each side; with a width of 900 the vertical lines sit at 300 and 600.
        verticalLinePositions = floatArrayOf(width / 3f, width / 3f * 2)
        horizontalLinePositions = floatArrayOf(height / 3f, height / 3f * 2)
        topLabel = ContextProvider.appContext?.getString(R.string.base_grid_guide1) ?: "Make your text parallel to the line"
        bottomLabel = ContextProvider.appContext?.getString(R.string.base_grid_guide2) ?: "One question per shot"
    }

    @Keep
    fun setRotate(degrees: Float) {
        rotation = degrees;
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        linePaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        linePaint.colorFilter = colorFilter
    }

    override fun draw(canvas: Canvas) {
        // 绘制水平渐变线
        linePaint.shader = verticalGradient
        // These lines use the x-axis gradient set just above; all four lines are drawn outside
        // save and restore, so rotation never tilts them.
        canvas.drawLine(0f, horizontalLinePositions[0], width, horizontalLinePositions[0], linePaint)
        canvas.drawLine(0f, horizontalLinePositions[1], width, horizontalLinePositions[1], linePaint)

        // 保存画布状态
        canvas.save()
        // 旋转画布
        canvas.rotate(rotation, centerX, centerY)
        // 计算平移距离（根据旋转角度调整位置）
        val translateX = verticalLinePositions[1] - centerX - 50.dpToPx()
        // The shift grows linearly with the absolute angle: zero at 0 degrees and translateX,
        // which is width/6 minus 50.dpToPx(), at 90; for width 1080 and 50.dpToPx() of 150 it is
        // 30 at 90 degrees and 15 at 45.
        val translateY = abs(rotation) * translateX / 90
        canvas.translate(0f, translateY)
        // 绘制文字
        canvas.drawText(topLabel, centerX, centerY - 10.dpToPx(), textPaint)
        canvas.drawText(bottomLabel, centerX, centerY + 8.dpToPx(), textPaint)
        // 恢复画布状态
        canvas.restore()

        // 绘制垂直渐变线
        linePaint.shader = horizontalGradient
        canvas.drawLine(verticalLinePositions[0], 0f,
            verticalLinePositions[0], height, linePaint)
        canvas.drawLine(verticalLinePositions[1], 0f,
            verticalLinePositions[1], height, linePaint)
    }
}
