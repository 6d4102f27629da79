/*
 * Hosts a WebView that loads the url a subclass supplies. It first applies fixed settings and
 * constructs a JsBridge on this activity and the view. Back presses step through the page history
 * before the screen closes.
 */
package jawab.soal.matematika.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import jawab.soal.matematika.R
import jsbridge.JsBridge

abstract class BaseYdkActivity : BaseActivity() {

    private lateinit var webView: WebView

    override val layoutId: Int = R.layout.activity_main_ydk

    abstract val url: String

    private fun initWebViewConfig() {
        val webSetting = webView.settings
        webSetting.cacheMode = WebSettings.LOAD_DEFAULT
        webSetting.builtInZoomControls = false
        webSetting.setSupportZoom(false)
        webSetting.setGeolocationEnabled(true)
        webSetting.domStorageEnabled = true
        webSetting.javaScriptEnabled = true
        webSetting.useWideViewPort = true //设定支持viewport
        webSetting.loadWithOverviewMode = true //自适应屏幕
        // Text zoom fixed at 100 keeps page text at its own size, whatever the system font scale.
        webSetting.textZoom = 100
        webSetting.saveFormData = false
        webSetting.savePassword = false
        webSetting.databaseEnabled = false
        webSetting.defaultTextEncodingName = "utf-8"//设置编码格式
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // A fixed token is appended to the default user agent, so requests from this view carry
        // it.
        webView.settings.userAgentString = webSetting.userAgentString + " " + "youdaodict/1.0.1 (jsbridge/1.1)"
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
    }

    private fun initYdk() {
        JsBridge(this, this, webView)
    }

    override fun findViews() {
        webView = findViewById(R.id.webview)
    }

    override fun initControls(b: Bundle?) {
        initWebViewConfig()
        // The bridge is created before loadUrl, so it already exists when the first page starts
        // loading.
        initYdk()
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
