/*
 * Hosts a question page in a WebView and answers its JavaScript bridge calls. Construction
 * configures the WebView, attaches ProgressChromeClient, and creates a JsBridge that is given this
 * controller and its @BridgeMethod handler factories. If question is still null when the page asks
 * for data, the page gets a code 500 reply. Page events are posted to the WebView's thread and
 * reach the open hooks, which subclasses override. The two tap handlers share lastClickTime for
 * debouncing.
 */
package question

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.youdao.jssdk.model.ImageInfo
import handler.BridgeHandler
import jsbridge.JsBridge
import message.BridgeMessage
import webbridge.BridgeMethod

open class QuestionWebController(
    val webView: WebView
) {
    var question: Question? = null
    var pageLoadStarted: Boolean = false
    /**
     * This is the load percentage written by ProgressChromeClient, and it is no longer updated
     * after it reaches 100.
     */
    var progress: Int = 0
    /**
     * Holds the time in milliseconds of the last tap seen by getUnlimitedCard or
     * onClickMaskRewardAd. Because both share it, a tap on one within a second of a tap on the
     * other is ignored.
     */
    var lastClickTime: Long = 0L
    val jsBridge: JsBridge

    init {
        val settings = webView.settings
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.builtInZoomControls = false
        settings.setSupportZoom(false)
        settings.setGeolocationEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.textZoom = 100
        settings.saveFormData = false
        settings.setSavePassword(false)
        settings.databaseEnabled = false
        settings.defaultTextEncodingName = "utf-8"
        // A page loaded over HTTPS will not load HTTP subresources.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // Appends the app and bridge tags to the existing user agent, so the stock WebView
        // identifier is kept.
        webView.settings.userAgentString = settings.userAgentString +
            " exampleapp/1.0.1 (jsbridge/1.1)"
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webView.webChromeClient = ProgressChromeClient(this)

        jsBridge = JsBridge(webView.context, this, webView)
        // Image info travels from the bridge through the adapter and the forwarder to onImageInfo
        // on this controller.
        jsBridge.imageListener = ImageListenerAdapter(ImageListenerForwarder(this))
    }

    /**
     * Builds the reply for getQuestionData, with encryption always false. It gives code 500 and
     * Fail when question is null, and code 1000 and SUCCESS otherwise. In both cases data is a
     * JSON string, not a nested array: with no question it is the text [], and otherwise it is a
     * one-element array holding the serialized question.
     */
    fun buildQuestionJson(): JsonObject {
        val result = JsonObject()
        result.addProperty("encryption", false)
        if (question == null) {
            result.addProperty("code", 500)
            result.addProperty("message", "Fail")
            result.addProperty("data", JsonArray().toString())
            return result
        }

        result.addProperty("code", 1000)
        result.addProperty("message", "SUCCESS")
        val array = JsonArray()
        // The JSON keys come from the SerializedName values on Question, not from the Kotlin
        // property names.
        array.add(Gson().toJsonTree(question))
        result.addProperty("data", array.toString())
        return result
    }

    /**
     * These hooks do nothing here, and subclasses override them. onRewardDuration, onCardUnlocked,
     * onWebViewHeight and onPageLoaded are reached only through webView.post.
     */
    open fun onRewardDuration(rewardDuration: String) {}

    open fun onCardUnlocked() {}

    open fun onWebViewHeight(height: Float) {}

    open fun onPageLoaded() {}

    /**
     * This hook is called directly by ImageListenerForwarder rather than posted, so it runs on
     * whatever thread delivers the image info.
     */
    open fun onImageInfo(imageInfo: ImageInfo?) {}

    @BridgeMethod
    fun getQuestionData(): BridgeHandler {
        return object : BridgeHandler() {
            override fun handle(message: BridgeMessage) {
                // Replies to the same message with the envelope built from the current value of
                // question.
                responder.respond(message, buildQuestionJson())
            }
        }
    }

    @BridgeMethod
    fun getUnlimitedCard(): BridgeHandler {
        return object : BridgeHandler() {
            override fun handle(message: BridgeMessage) {
                val now = System.currentTimeMillis()
                // ignore taps repeated within one second
                if (now - lastClickTime >= 1000) {
                    // Mode 0 makes CallbackRunnable call onCardUnlocked.
                    webView.post(CallbackRunnable(this@QuestionWebController, 0))
                }
                // This is updated even when a tap is ignored, so steady taps less than a second
                // apart keep being dropped. For example, with taps at 0, 600 and 1200 ms, only the
                // first one runs.
                lastClickTime = now
            }
        }
    }

    @BridgeMethod
    fun onClickMaskRewardAd(): BridgeHandler {
        return object : BridgeHandler() {
            override fun handle(message: BridgeMessage) {
                val now = System.currentTimeMillis()
                // ignore taps repeated within one second
                if (now - lastClickTime >= 1000) {
                    val payload = message.data
                    var duration = ""
                    try {
                        // If this read throws, the trace is printed and duration stays empty, and
                        // onRewardDuration is still posted with the empty string.
                        duration = payload.get("duration").asString
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    webView.post { onRewardDuration(duration) }
                }
                lastClickTime = now
            }
        }
    }

    @BridgeMethod
    fun pageLoaded(): BridgeHandler {
        return object : BridgeHandler() {
            override fun handle(message: BridgeMessage) {
                // Mode 1 makes CallbackRunnable call onPageLoaded, and unlike the tap handlers
                // this call is not debounced.
                webView.post(CallbackRunnable(this@QuestionWebController, 1))
            }
        }
    }

    @BridgeMethod
    fun webViewHeight(): BridgeHandler {
        return object : BridgeHandler() {
            override fun handle(message: BridgeMessage) {
                val payload = message.data
                // The height stays -1 when wvHeight cannot be read, and that -1 is still posted,
                // so onWebViewHeight receives it as a real value.
                var height = -1f
                try {
                    height = payload.get("wvHeight").asFloat
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                webView.post(HeightRunnable(this@QuestionWebController, height))
            }
        }
    }
}
