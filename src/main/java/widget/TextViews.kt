/*
 * Fills a TextView from a string resource and collapses the view when there is nothing to show.
 */
package widget

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes

/** Sets the text of resId, or hides the view when that text is empty. */
fun setOrHide(textView: TextView, @StringRes resId: Int) {
    val text = textView.resources.getString(resId)
    textView.text = text
    // An empty string gives GONE rather than INVISIBLE, so no blank space is left.
    textView.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
}
