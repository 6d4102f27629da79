package jawab.soal.matematika.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** A phone number field: the number as typed, and its digits alone. */
class PatternEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** The digits of the number, without spaces or other separators. */
    fun getTrueNumber(): String = text?.filter { it.isDigit() }?.toString().orEmpty()
}
