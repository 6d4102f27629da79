/*
 * Connects a WebView's page script with Java. The constructor enables JavaScript and exposes
 * JsInterface to the page. Outgoing messages, from send or from dispatcher replies, wait in the
 * dispatcher's queue while a posted DispatchRunnable prompts the page, and _fetchQueue hands the
 * whole queue over as JSON. Incoming batches come in through _flushMessageQueue and are routed by
 * responseId to a stored ResponseCallback or by handlerName to a registered BridgeHandler, with
 * failures passed to handleError.
 */
package webbridge;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;

import handler.BridgeHandler;
import handler.ResponseCallback;
import message.BridgeMessage;

public final class WebViewJavascriptBridge {
    public static final int DEFAULT_CODE = 0;
    /**
     * Held weakly so the bridge does not keep the WebView alive; DispatchRunnable checks for a
     * cleared reference.
     */
    public final WeakReference<WebView> webViewRef;
    public final Gson gson;
    public final BridgeDispatcher dispatcher;

    /** Callback handed to the dispatcher; leads back to this bridge. */
    public final class DispatcherCallback implements BridgeDispatcher.Callback {
        /**
         * DispatchRunnable reaches webViewRef through this.
         */
        final WebViewJavascriptBridge getBridge() {
            return WebViewJavascriptBridge.this;
        }
    }

    public final class JsInterface {
        /**
         * Private, so only this bridge's constructor creates the object exposed to the page.
         */
        private JsInterface() {
        }

        @JavascriptInterface
        public String _fetchQueue() {
            BridgeDispatcher bridgeDispatcher = WebViewJavascriptBridge.this.dispatcher;
            LinkedList linkedList = new LinkedList();
            while (!bridgeDispatcher.messageQueue.isEmpty()) {
                linkedList.add(bridgeDispatcher.messageQueue.poll());
            }
            JsonElement element = new JsonArray();
            // The TypeToken gives Gson the element type of the raw list.
            Type type = new TypeToken<LinkedList<BridgeMessage>>() {
            }.getType();
            String json = WebViewJavascriptBridge.this.gson.toJson(linkedList, type);
            StringBuilder sb = new StringBuilder();
            sb.append("_fetchQueue : ");
            sb.append(element.toString());
            String logMessage = sb.toString();
            if (!TextUtils.isEmpty("") && !TextUtils.isEmpty(logMessage)) {
                Log.d("", logMessage);
            }
            return json;
        }

        @JavascriptInterface
        public void _flushMessageQueue(String json) {
            boolean callbackMissing;
            String logMessage = "_flushMessageQueue : " + json;
            if (!TextUtils.isEmpty("") && !TextUtils.isEmpty(logMessage)) {
                Log.d("", logMessage);
            }
            // A malformed payload makes Gson throw before any message is routed.
            BridgeMessage[] messages = WebViewJavascriptBridge.this.gson.fromJson(json, BridgeMessage[].class);
            BridgeDispatcher bridgeDispatcher = WebViewJavascriptBridge.this.dispatcher;
            for (BridgeMessage message : messages) {
                // Every message posts a what=3 status before routing, whatever its kind.
                bridgeDispatcher.handler.sendMessage(bridgeDispatcher.handler.obtainMessage(3, message));
                String responseId = message.responseId;
                // A responseId marks a reply to a call sent from Java. Its callback runs once and
                // is then removed, so a repeated or unknown responseId reports -4.
                if (responseId != null) {
                    HashMap hashMap = bridgeDispatcher.responseCallbacks;
                    ResponseCallback responseCallback = (ResponseCallback) hashMap.get(responseId);
                    if (responseCallback != null) {
                        responseCallback.onResponse();
                        hashMap.remove(message.responseId);
                        callbackMissing = false;
                    } else {
                        callbackMissing = true;
                    }
                    if (callbackMissing) {
                        bridgeDispatcher.handleError(message, -4);
                    }
                } else if (message.handlerName != null) {
                    bridgeDispatcher.handler.sendMessage(bridgeDispatcher.handler.obtainMessage(0, message));
                    BridgeHandler bridgeHandler = (BridgeHandler) bridgeDispatcher.handlers.get(message.handlerName);
                    if (bridgeHandler != null) {
                        bridgeHandler.handle(message);
                    } else {
                        bridgeDispatcher.handleError(message, 1004);
                    }
                } else {
                    // A message with neither field only produces a what=4 status.
                    bridgeDispatcher.handler.sendMessage(bridgeDispatcher.handler.obtainMessage(4, message));
                }
            }
        }
    }

    /**
     * A null WebView is accepted: no script setup happens, and DispatchRunnable later finds no
     * view.
     */
    public WebViewJavascriptBridge(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
        this.gson = new Gson();
        this.dispatcher = new BridgeDispatcher(new DispatcherCallback());
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new JsInterface(), "_WebViewJavascriptBridge_");
        }
    }

    /**
     * The message is queued before the runnable is posted, so it is already waiting when the page
     * is prompted on the main thread.
     */
    public final void send(String handlerName, JsonObject data) {
        BridgeDispatcher bridgeDispatcher = this.dispatcher;
        BridgeMessage message = new BridgeMessage();
        message.data = data;
        message.handlerName = handlerName;
        bridgeDispatcher.messageQueue.add(message);
        DispatcherCallback dispatcherCallback = (DispatcherCallback) bridgeDispatcher.callback;
        bridgeDispatcher.handler.post(new DispatchRunnable(dispatcherCallback));
    }
}
