/*
 * Dialog that lists a HashMap passed under the "data" argument, one "key : value" line per entry
 * followed by a blank line, in a scrollable text view; any other value, or no arguments, leaves
 * the text as the layout defines it.
 */
package jawab.soal.matematika.fragment

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import jawab.soal.matematika.R

class DebugConfigDetailFragment : DialogFragment() {
    companion object {
    }

    private fun initView(view: View) {
        arguments?.apply {
            val textView = view.findViewById<TextView>(R.id.tv_config_detail)
            val data = getSerializable("data")
            when (data) {
                is HashMap<*, *> -> {
                    textView.movementMethod = ScrollingMovementMethod.getInstance()
                    val stringBuilder = StringBuilder()
                    // Order follows HashMap iteration; {a=1, b=2} becomes "a : 1", a blank line,
                    // "b : 2", a blank line.
                    data.entries.forEach {
                        stringBuilder.append("${it.key} : ${it.value}")
                        stringBuilder.append("\n\n")
                    }
                    textView.text = stringBuilder.toString()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_fragment_debug_config_detail, container, false).apply {
            initView(this)
        }
    }
}
