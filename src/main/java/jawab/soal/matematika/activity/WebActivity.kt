/*
 * Loads the page given in the "url" extra into a WebView with JavaScript enabled and hardware
 * layer rendering, and finishes at once if the extra is absent. Back first steps through the
 * WebView history and leaves the activity only when no earlier page remains.
 */
package jawab.soal.matematika.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import jawab.soal.matematika.R

class WebActivity : BaseActivity() {

    private lateinit var webView: WebView

    override val layoutId: Int = R.layout.activity_web

    override fun findViews() {
        webView = findViewById(R.id.web_view)
    }

    override fun initControls(savedInstanceState: Bundle?) {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.settings.javaScriptEnabled = true
        val url = intent.getStringExtra("url")
        if (url != null) {
            webView.loadUrl(url)
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
