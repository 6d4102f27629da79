/*
 * Copies WebView load progress into the controller and stops updating once the stored progress has
 * reached 100.
 */
package question

import android.webkit.WebChromeClient
import android.webkit.WebView

class ProgressChromeClient(
    val host: QuestionWebController
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (host.progress >= 100) {
            return
        }
        host.progress = newProgress
    }
}
