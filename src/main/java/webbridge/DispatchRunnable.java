/*
 * Prompts the page's script to fetch queued messages by loading a javascript: URL into the
 * bridge's WebView. It does nothing once that WebView has been garbage-collected.
 */
package webbridge;

import android.webkit.WebView;

public final class DispatchRunnable implements Runnable {
    public final WebViewJavascriptBridge.DispatcherCallback callback;

    public DispatchRunnable(WebViewJavascriptBridge.DispatcherCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        WebView webView = this.callback.getBridge().webViewRef.get();
        if (webView == null) {
            return;
        }
        webView.loadUrl("javascript:WebViewJavascriptBridge._androidDispatchRequest()");
    }
}
