/*
 * A focusable PopupWindow, 240 dp wide and as tall as its list, whose content is a RecyclerView
 * showing PhonePrefixAdapter. Being focusable, it takes key input and closes on a touch outside.
 */
package jawab.soal.matematika.view

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.graphics.Color
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jawab.soal.matematika.adapter.PhonePrefixAdapter
import util.dpToPx

/** The phone prefix picker: a drop-down list of PhonePrefixAdapter's countries. */
class PhonePrefixDropWindow(activity: Activity) : PopupWindow(
    RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        adapter = PhonePrefixAdapter()
    },
    240.dpToPx(),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {
    init {
        // The elevation shadow needs a background drawable, so a white one is set.
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        elevation = 8.dpToPx().toFloat()
    }

    companion object {
        /** The gap between the prefix field and the list. */
        val dropdownMargin: Int = 4.dpToPx()
    }
}
