/*
 * Keeps a button enabled only while the watched input holds non-whitespace text, and checks again
 * after every edit. The before-change and on-change callbacks do nothing.
 */
package app.dialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

class ButtonEnableWatcher(
    private val button: Button,
    private val input: EditText
) :
    TextWatcher {
    override fun afterTextChanged(st: Editable?) {
        button.isEnabled = !input.text.toString().isBlank()
    }

    override fun beforeTextChanged(st: CharSequence?, start: Int, count: Int, after: Int) {
        // no action
    }

    override fun onTextChanged(st: CharSequence?, start: Int, before: Int, count: Int) {
        // no action
    }
}
