/*
 * Carries the four message fields with no logic; data stays a JsonObject until a handler parses
 * it, as JsBridge does with Gson.
 */
package message;

import com.google.gson.JsonObject;

/**
 * One message between a page and the app over the JS bridge: a call of handlerName (answered under
 * its callbackId), or a response to an earlier call (responseId), each with its JSON data.
 */
public class BridgeMessage {
    public String callbackId;
    public String responseId;
    public String handlerName;
    public JsonObject data;
}
