/*
 * Holds the recognised lines set by setLines and resolves a tap into the first word whose box
 * contains it. A match draws the highlight here and is also sent to the listener in screen
 * coordinates.
 */
package jawab.soal.matematika.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.util.TextResult

/**
 * Lies over the original photo and finds the word under a tap: it highlights the word and tells
 * [wordTakeChangedListener] the word and its box on the screen, or (null, null) when the tap hits
 * no word.
 */
class OcrWordTakeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var wordTakeChangedListener: ((String?, Rect?) -> Unit)? = null
    var highlightRect: Rect? = null
    var enableTakeWord = true
    private var lines: List<TextResult.Line> = emptyList()
    private val highlightPaint = Paint().apply { color = Color.argb(80, 0, 120, 255) }

    fun setLines(lines: List<TextResult.Line>) {
        this.lines = lines
        highlightRect = null
        invalidate()
    }

    /**
     * Returning true for every event while enabled keeps the whole gesture in this view, which the
     * ACTION_UP check below needs; when disabled, touches pass to the views beneath.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enableTakeWord) return false
        if (event.action == MotionEvent.ACTION_UP) {
            // Box edges count as inside; words with no box, and lines with no word list, are
            // skipped.
            val word = lines.flatMap { it.words.orEmpty() }.firstOrNull { word ->
                word.transformedBox?.let { event.x >= it.left && event.x <= it.right && event.y >= it.top && event.y <= it.bottom } == true
            }
            val box = word?.transformedBox
            // Float edges are truncated to whole pixels.
            highlightRect = box?.let { Rect(it.left.toInt(), it.top.toInt(), it.right.toInt(), it.bottom.toInt()) }
            invalidate()
            val onScreen = highlightRect?.let { rect ->
                val location = IntArray(2)
                getLocationOnScreen(location)
                // View coordinates plus the view's screen position: a box top of 50 in a view
                // placed at y 200 is reported at 250.
                Rect(rect).apply { offset(location[0], location[1]) }
            }
            wordTakeChangedListener?.invoke(word?.text, onScreen)
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        highlightRect?.let { canvas.drawRect(it, highlightPaint) }
    }
}
