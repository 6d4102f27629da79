/*
 * Holds the state the web bridge shares between both directions: handler and response-callback
 * maps, the queue of outgoing messages the page fetches, and a Handler on the main looper.
 * handleError turns routing error codes into status messages and log lines, and for two codes also
 * into a reply carrying the code. sendResponse queues a reply keyed by the request's callbackId
 * and posts a DispatchRunnable, so the page is prompted to fetch it.
 */
package webbridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import log.Logger;
import message.BridgeMessage;

public final class BridgeDispatcher {
    /**
     * Keyed by handler name; the bridge casts the values to BridgeHandler.
     */
    public final HashMap handlers = new HashMap();
    /**
     * Keyed by responseId; the bridge removes an entry after running its callback once.
     */
    public final HashMap responseCallbacks = new HashMap();
    /**
     * Filled by send and sendResponse, and emptied by _fetchQueue.
     */
    public final ConcurrentLinkedQueue<BridgeMessage> messageQueue = new ConcurrentLinkedQueue<>();
    public final Callback callback;
    public final Handler handler;

    public interface Callback {
    }

    public BridgeDispatcher(Callback callback) {
        new AtomicInteger();
        this.callback = callback;
        // Status messages arrive with what 0 (request routed), 1 (reply queued), 2 (error), 3
        // (message received) and 4 (neither id nor name).
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message message) {
                // Status messages are posted here but need no handling.
            }
        };
    }

    /**
     * Each call first posts a what=2 status carrying the code. Codes -1 and -4 are only logged,
     * 1002 and 1004 also answer the page with a code object, and any other code does nothing more.
     */
    public final void handleError(BridgeMessage message, int code) {
        this.handler.sendMessage(this.handler.obtainMessage(2, code, 0, message));
        if (code == -1) {
            Logger.log("data is null.");
            return;
        }
        if (code != 1004) {
            if (code == -4) {
                Logger.log("cannot found callback handler: " + message.responseId);
                return;
            }
            if (code != 1002) {
                return;
            }
            Logger.log("handler return null: " + message.handlerName);
            JsonObject data = new JsonObject();
            data.addProperty("code", code);
            sendResponse(message, data);
            return;
        }
        Logger.log("cannot found handler: " + message.handlerName);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        sendResponse(message, data);
    }

    public final void sendResponse(BridgeMessage request, JsonObject data) {
        // The request must carry a callbackId. The reply uses it as responseId so the page can
        // match it, and a null callbackId makes new String throw NullPointerException.
        String callbackId = request.callbackId;
        String responseId = new String(callbackId);
        BridgeMessage response = new BridgeMessage();
        response.responseId = responseId;
        response.data = data;
        this.messageQueue.add(response);
        // The cast requires the constructor's callback to be a DispatcherCallback. The posted
        // runnable prompts the page to fetch the queued reply.
        WebViewJavascriptBridge.DispatcherCallback dispatcherCallback = (WebViewJavascriptBridge.DispatcherCallback) this.callback;
        this.handler.post(new DispatchRunnable(dispatcherCallback));
        this.handler.sendMessage(this.handler.obtainMessage(1, new BridgeMessage[]{request, response}));
    }
}
