/*
 * Shows a question's web page in a WebView hosted by a fragment. newInstance puts the url, request
 * type and question index into the arguments. initControls sets up the WebView, logs each
 * navigation away from Google pages and drives the progress bar from load progress. The host calls
 * onBackPressed to step back through the page history, and onDestroyView detaches and destroys the
 * WebView.
 */
package jawab.soal.matematika.fragment

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import analytics.AnswerAnalytics
import com.evlazo.common.setGone
import com.evlazo.common.visible as setVisible
import jawab.soal.matematika.R

// 使用Fragment展示Webview

@SuppressLint("AutoDispose")
class QuestionWebFragment : BaseFragment() {
  /**
   * Read from the argument bundle that newInstance fills, so a recreated fragment keeps them.
   */
  private val url: String? get() = arguments?.getString("url")
  private val requestType: String? get() = arguments?.getString("requestType")
  private  val questionIndex: String? get() = arguments?.getString("questionIndex")
  override val layoutId: Int = R.layout.frag_web_view
  private lateinit var webView: WebView
  private lateinit var progressBar: ProgressBar


  override fun initControls() {
    // checkNotNull makes a view missing from the layout fail here instead of at first use.
    webView = checkNotNull(root?.findViewById(R.id.web_view))
    progressBar = checkNotNull(root?.findViewById(R.id.progress_bar))

    setWebSettings(webView)
    webView.setLayerType(View.LAYER_TYPE_NONE, null)
    // 设置web view
    webView.webViewClient = object : WebViewClient() {
      @Suppress("OverridingDeprecatedMember")
      override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request turns into the string "null", which lacks the Google prefix, so that case
        // is still logged.
        if (!request?.url.toString().contains("https://www.google.com")) {
          AnswerAnalytics.logEvent(
            "result_webresult_jump",
            requestType,
            questionIndex = questionIndex
          )
        }
        // The default result leaves loading to the WebView itself instead of handing the URL off.
        return super.shouldOverrideUrlLoading(view, request)
      }
    }
    webView.webChromeClient = object : WebChromeClient() {
      override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // At 100 the bar is hidden. Any lower value shows it with that value, e.g. 40 sets
        // progress to 40.
        if (newProgress < 100) {
          progressBar.setVisible()
          progressBar.progress = newProgress
        } else {
          progressBar.setGone()
        }
      }
    }
    // A missing url argument loads an empty string.
    webView.loadUrl(url ?: "")
  }

  override fun onDestroyView() {
    // 从父布局移除并销毁 WebView
    (webView.parent as ViewGroup?)?.removeView(webView)
    // The WebView is already detached from its parent at this point. JavaScript is switched off
    // and child views are removed before destroy.
    webView.settings.javaScriptEnabled = false
    webView.removeAllViews()
    webView.destroy()
    super.onDestroyView()
  }

  fun onBackPressed(): Boolean {
    // 拦截webview的返回事件
    return if (webView.canGoBack()) {
      webView.goBack()
      // True tells the caller the back press went to WebView history. False lets the caller handle
      // back itself.
      true
    } else {
      false
    }
  }


  companion object {
    /**
     * The values go into the new fragment's arguments.
     */
    fun newInstance(
      url: String,
      requestType: String?,
      questionIndex: String
    ) = QuestionWebFragment().apply {
      arguments = bundleOf("url" to url, "requestType" to requestType, "questionIndex" to questionIndex)
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private fun setWebSettings(webV: WebView) {
    with(webV.settings) {
      cacheMode = WebSettings.LOAD_DEFAULT
      builtInZoomControls = false
      setSupportZoom(false)
      useWideViewPort = true
      loadWithOverviewMode = true
      textZoom = 100
      javaScriptEnabled = true
      domStorageEnabled = true
      // Blocks HTTP subresources on HTTPS pages.
      mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    }
  }

}
