/*
 * Numeric edit text for a six-digit code. It draws six underlines along its bottom edge, one under
 * each digit slot, and hides the cursor once six or more characters are entered. The slot pitch is
 * the width of the digit 1 in the view's paint, measured once at construction.
 */
package jawab.soal.matematika.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

class VerifyCodeEditText(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {
    private var numberWidth = 0f
    private var lineWidth = 0f
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#2A3352")
        strokeWidth = 2f
    }

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        letterSpacing = 0.6f
        numberWidth = this.paint.measureText("1")
        // Each underline covers 80% of a slot, which leaves gaps between neighbouring lines.
        lineWidth = numberWidth * 0.8f
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // With five characters the cursor still shows; with six or more it is hidden.
                isCursorVisible = editable.toString().length < 6
            }
        })
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Starting a tenth of a slot in centres each 80% line in its slot: with a 20 px pitch, the
        // lines span 2–18, 22–38 and so on.
        var x = 0.1f * numberWidth
        for (i in 0 until 6) {
            canvas.drawLine(x, height.toFloat(), x + lineWidth, height.toFloat(), linePaint)
            x += numberWidth
        }
    }
}
