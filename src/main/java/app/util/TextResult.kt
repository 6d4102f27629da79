/*
 * Gson fills these classes from the OCR response, reading every field by its SerializedName, so
 * the JSON keys must stay as written. Words and translated lines reuse Line, so a word can itself
 * carry words. transformRect maps a box by scale, turn and shift, and returns a new Box without
 * changing the original.
 */
package app.util

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import com.google.gson.annotations.SerializedName

/**
 * The OCR translation of a photo: the recognised lines with their words (tappable on the
 * original) and the translated lines, with boxes in the server image's pixels ([imageSize]);
 * [base64] is the server's rendering of the translation, when it sends one.
 */
class TextResult(
    @SerializedName("resultId") val resultId: String?,
    @SerializedName("lines") val lines: List<Line>?,
    @SerializedName("textLines") val textLines: List<Line>?,
    @SerializedName("imageSize") val imageSize: List<Int>?,
    @SerializedName("degree") val degree: Int,
    @SerializedName("rotation") val rotation: Float?,
    @SerializedName("angle") val angle: Float?,
    @SerializedName("base64") val base64: String?,
) {
    /** A line or a word: its text, its box and, for a translated line, its text size. */
    class Line(
        @SerializedName("text") val text: String?,
        @SerializedName("box") val box: Box,
        @SerializedName("textSize") val textSize: Int?,
        @SerializedName("words") val words: List<Line>?,
    ) {
        /** The box mapped into the preview's pixels. */
        var transformedBox: Box? = null
    }

    class Box(
        @SerializedName("left") val left: Float,
        @SerializedName("top") val top: Float,
        @SerializedName("right") val right: Float,
        @SerializedName("bottom") val bottom: Float,
    ) {
        /**
         * Truncates toward zero: left 10.7 and right 20.2 give a width of 9.
         */
        val width: Int get() = (right - left).toInt()
        val height: Int get() = (bottom - top).toInt()
    }
}

/** Scales the box, turns it by [degree] about [pivot] and shifts it right by [tx]. */
fun TextResult.Box.transformRect(pivot: PointF, degree: Float, tx: Float, scale: Float): TextResult.Box {
    // Order counts: the box is scaled first, then turned about pivot in scaled coordinates, then
    // shifted. For example, box (0,0,100,50) at scale 0.5, turned 90 about (0,0) with tx 25, gives
    // (0,0,25,50).
    val matrix = Matrix()
    matrix.setScale(scale, scale)
    matrix.postRotate(degree, pivot.x, pivot.y)
    matrix.postTranslate(tx, 0f)
    val rect = RectF(left, top, right, bottom)
    // mapRect returns the axis-aligned bounds of the turned box, so angles that are not multiples
    // of 90 give a larger box.
    matrix.mapRect(rect)
    return TextResult.Box(rect.left, rect.top, rect.right, rect.bottom)
}
