/*
 * Builds the handler table once, at construction: previewImage first, then every handler the host
 * hands back. Each handler gets a responder that answers through the bridge's dispatcher.
 */
package jsbridge

import android.content.Context
import android.webkit.WebView
import com.google.gson.Gson
import com.youdao.jssdk.model.ImageInfo
import handler.BridgeHandler
import message.BridgeMessage
import question.ImageListenerBase
import webbridge.BridgeMethod
import webbridge.WebViewJavascriptBridge

/**
 * Joins a page in webView to host: each public method of host marked @BridgeMethod gives the
 * handler of the bridge call of its name. The page's "previewImage" call hands its images to
 * imageListener.
 */
class JsBridge(val context: Context, host: Any, webView: WebView) {
    val bridge = WebViewJavascriptBridge(webView)
    var imageListener: ImageListenerBase? = null

    init {
        register("previewImage", object : BridgeHandler() {
            override fun handle(message: BridgeMessage) {
                imageListener?.onImageInfo(Gson().fromJson(message.data, ImageInfo::class.java))
            }
        })
        // methods lists public methods only, inherited ones included; each qualifying method is
        // called once, here, and a result that is not a BridgeHandler is skipped.
        for (method in host.javaClass.methods) {
            if (method.isAnnotationPresent(BridgeMethod::class.java) && method.parameterCount == 0) {
                (method.invoke(host) as? BridgeHandler)?.let { register(method.name, it) }
            }
        }
    }

    private fun register(name: String, handler: BridgeHandler) {
        handler.responder = BridgeHandler.Responder(bridge.dispatcher::sendResponse)
        // A later name replaces an earlier one, so a host method named previewImage overrides the
        // built-in handler.
        bridge.dispatcher.handlers[name] = handler
    }
}
