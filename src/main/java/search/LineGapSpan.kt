/*
 * A line-height span that leaves extra space below the block of text it covers.
 */
package search

import android.graphics.Paint
import android.text.Spanned
import android.text.style.LineHeightSpan

/** Adds the given gap in pixels below the line on which the span ends. */
class LineGapSpan(private val gap: Int) : LineHeightSpan {
    override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, lineHeight: Int, fm: Paint.FontMetricsInt) {
        // chooseHeight is called for every line the span touches. Comparing end with the span's
        // end picks only the last of them, so a span over three lines adds the gap once.
        if (text is Spanned && end == text.getSpanEnd(this)) {
            fm.descent += gap
            fm.bottom += gap
        }
    }
}
