// Page side of the JS bridge stand-in (stubs/.../nativead/jsbridgeimpl/BaseJsBridgeWebView.java
// describes the wire format). BridgeWebViewClient.onPageFinished runs it in each page; it defines
// window.WebViewJavascriptBridge and then fires the document event 'WebViewJavascriptBridgeReady'.
// Data crosses the bridge as strings: an object given to callHandler or to a responseCallback is
// sent as its JSON text.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var responseCallbacks = {};
    var lastCallbackId = 0;

    function asString(data) {
        if (data === undefined || data === null) {
            return undefined;
        }
        return typeof data === 'string' ? data : JSON.stringify(data);
    }

    function postToNative(message) {
        window.JsBridgeNative.postMessage(JSON.stringify(message));
    }

    window.WebViewJavascriptBridge = {
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            if (typeof data === 'function') {
                responseCallback = data;
                data = undefined;
            }
            var message = {handlerName: handlerName, data: asString(data)};
            if (responseCallback) {
                message.callbackId = 'page_cb_' + (++lastCallbackId);
                responseCallbacks[message.callbackId] = responseCallback;
            }
            postToNative(message);
        },
        _handleMessageFromNative: function (message) {
            if (message.responseId) {
                var callback = responseCallbacks[message.responseId];
                delete responseCallbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var handler = handlers[message.handlerName];
            if (!handler) {
                return;
            }
            handler(message.data, function (responseData) {
                if (message.callbackId) {
                    postToNative({responseId: message.callbackId, responseData: asString(responseData)});
                }
            });
        }
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
