// The page side of the app's JS bridge (webbridge/WebViewJavascriptBridge.java): calls go to the app
// through _WebViewJavascriptBridge_._flushMessageQueue; the app's answers and calls wait in its queue
// until it calls _androidDispatchRequest, which fetches them.
(function () {
  var callbacks = {};
  var handlers = {};
  var next = 0;
  window.WebViewJavascriptBridge = {
    callHandler: function (name, data, callback) {
      var message = { handlerName: name, data: data || {} };
      if (callback) {
        message.callbackId = 'cb_' + (++next);
        callbacks[message.callbackId] = callback;
      }
      _WebViewJavascriptBridge_._flushMessageQueue(JSON.stringify([message]));
    },
    registerHandler: function (name, handler) {
      handlers[name] = handler;
    },
    _androidDispatchRequest: function () {
      JSON.parse(_WebViewJavascriptBridge_._fetchQueue()).forEach(function (message) {
        var callback = message.responseId && callbacks[message.responseId];
        if (callback) {
          delete callbacks[message.responseId];
          callback(message.data);
        } else if (message.handlerName && handlers[message.handlerName]) {
          handlers[message.handlerName](message.data);
        }
      });
    }
  };
})();
