/*
 * When the popup closes, this clears the word highlight on the OCR view and redraws it.
 */
package jawab.soal.matematika.activity

import android.widget.PopupWindow

class OcrPopupDismissListener(
    @JvmField val activity: OcrActivity
) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        val ocrWordTake = activity.ocrWordTake
        ocrWordTake.highlightRect = null
        ocrWordTake.invalidate()
    }
}
