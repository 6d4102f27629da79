/*
 * Gson-parsed dictionary result that renders its entries as a two-column styled text for a
 * TextView. Each trs item becomes one line of label, tab, trimmed translation. A tab stop and a
 * hanging indent are both set to the measured width of the longest label. Labels are painted grey,
 * and a gap span is placed on each line break. The audio address is built from eh.ukspeech.
 */
package search

import com.google.gson.annotations.SerializedName
import util.dpToPx
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.widget.TextView
import android.text.style.TabStopSpan
import kotlin.math.max

data class DictTranslation(
    @SerializedName("search-info") val searchInfo: SearchInfo?,
    @SerializedName("eh") val eh: EhDictPart?,
) {
    /**
     * When eh or ukspeech is null, the template inserts the text null; hasAudio tells whether a
     * real value exists.
     */
    val audioUrl: String? get() = "https://dict.example/dictvoice?audio=${eh?.ukspeech}&le=en"
    val hasAudio: Boolean get() = eh?.ukspeech != null

    fun buildSpannedText(view: TextView): SpannableString? {
        if (eh == null) return null
        if (eh.trs.isNullOrEmpty()) return null

        val trsItems = eh.trs

        val builder = StringBuilder()

        // The length of the longest pos, e.g. 4 for labels "n." and "adj."; maxBy cannot throw
        // because the empty case returned above.
        val maxPositionLength = trsItems.maxBy { it.getPosition()?.length ?: 0 }.getPosition()?.length ?: 0
        var maxWidth = 0
        trsItems.forEach { item ->
            val position = item.pos
            val translation = item.tran

            if (position != null && !position.isBlank()) {
                builder.append(position).append('\t')

                // Only labels of the maximal length are measured, with a trailing space, so
                // maxWidth is the widest of those renderings.
                if (position.length >= maxPositionLength) {
                    maxWidth = max(maxWidth, view.paint.measureText("$position ").toInt())
                }
            }
            builder.append(translation?.trim().orEmpty())
            builder.append('\n')
        }
        // Drops the final newline; the list is non-empty, so at least one character exists.
        builder.deleteCharAt(builder.length - 1)

        val text = builder.toString()
        val spannableString = SpannableString(text)
        // The same width for tab stop and leading margin keeps the first line and wrapped lines
        // aligned in the translation column.
        spannableString.setSpan(
            TabStopSpan.Standard(maxWidth),
            0,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            LeadingMarginSpan.Standard(0, maxWidth),
            0,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Walks the lines again to rebuild the start offset of each one, adding 1 for each
        // newline.
        var position = 0
        text.split("\\n".toRegex()).dropLastWhile { it.isEmpty() }.forEach { line ->
            val words = line.split("\\t".toRegex()).dropLastWhile { it.isEmpty() }
            // Lines without a tab have no label, so they get no grey span; words[0] is the label
            // text.
            if (words.isNotEmpty() && line.contains('\t')) {
                val endPosition = position + words[0].length
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#999999")),
                    position, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            val nextPosition = position + line.length + 1
            // The gap span covers just the newline character; the last line has none, so it is
            // skipped.
            if (nextPosition < text.length) {
                // extra spacing on the line break between entries
                spannableString.setSpan(
                    LineGapSpan(6.dpToPx()),
                    position + line.length, nextPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            position += line.length + 1
        }
        return spannableString
    }

    override fun toString(): String = "DictTrans(searchInfo=$searchInfo, eh=$eh)"
}
