/*
 * Subclasses handle one incoming bridge message and answer it through responder.
 */
package handler

import com.google.gson.JsonObject
import message.BridgeMessage

/** Handles one bridge call from the page; responder answers it. JsBridge sets responder as it registers the handler. */
abstract class BridgeHandler {
    fun interface Responder {
        fun respond(message: BridgeMessage, data: JsonObject)
    }

    /**
     * Reading it before JsBridge sets it throws UninitializedPropertyAccessException.
     */
    lateinit var responder: Responder

    abstract fun handle(message: BridgeMessage)
}
