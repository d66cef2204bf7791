// Stand-in for the JS bridge library that the SDK carried inside its own packages, written from
// the SDK's calls: a WebView whose page and native code call each other's handlers by name.
//
// Wire format: every message is one JSON object, with string values only.
//   call:     {"handlerName":"getInfo","data":"<string or absent>","callbackId":"<id or absent>"}
//   response: {"responseId":"<the call's callbackId>","responseData":"<string or absent>"}
// Page to native: the page-side script (asset WebViewJavascriptBridge.js, run by
// BridgeWebViewClient.onPageFinished) posts each message to the JavaScript interface
// JsBridgeNative.postMessage(json), which hands it to handleMessageFromPage(json) on the main
// thread. Native to page: each message is evaluated in the page as
// WebViewJavascriptBridge._handleMessageFromNative(<message>); messages sent before the page has
// the script are held and sent once it has. A call with a callbackId gets one response with that
// id; native ids start with "native_cb_", the page's with "page_cb_".
package com.bravavik.android.nativead.jsbridgeimpl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bravavik.android.nativead.jsbridge.BridgeHandler;
import com.bravavik.android.nativead.jsbridge.BridgeWebViewClient;
import com.bravavik.android.nativead.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseJsBridgeWebView extends WebView {
    private static final String TAG = "BaseJsBridgeWebView";
    public static final String JS_INTERFACE_NAME = "JsBridgeNative";

    private final int webViewType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    /** Messages for a page that does not have the bridge script yet; null while it has. */
    private List<String> heldMessages = new ArrayList<String>();
    private long lastCallbackId;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BaseJsBridgeWebView(Context context, int webViewType) {
        super(context);
        this.webViewType = webViewType;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageChannel(), JS_INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public int getWebViewType() {
        return webViewType;
    }

    /** The page's callHandler(name, …) reaches handler; a later one under the same name replaces it. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler handlerName with data; callBack, if any, gets the page's answer. */
    public void callHandler(final String handlerName, final String data, final CallBackFunction callBack) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callHandler(handlerName, data, callBack);
                }
            });
            return;
        }
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "native_cb_" + (++lastCallbackId);
                responseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
            sendToPage(message);
        } catch (JSONException e) {
            Log.e(TAG, "callHandler " + handlerName, e);
        }
    }

    /**
     * The native end of the page's messages (main thread): a response goes to the callback of the
     * native call it answers, a call to the handler registered under its name.
     */
    public void handleMessageFromPage(String messageJson) {
        try {
            JSONObject message = new JSONObject(messageJson);
            String responseId = stringOrNull(message, "responseId");
            if (responseId != null) {
                CallBackFunction callBack = responseCallbacks.remove(responseId);
                if (callBack != null) {
                    callBack.onCallBack(stringOrNull(message, "responseData"));
                }
                return;
            }
            String handlerName = stringOrNull(message, "handlerName");
            BridgeHandler handler = handlers.get(handlerName);
            if (handler == null) {
                Log.w(TAG, "no handler for " + handlerName);
                return;
            }
            final String callbackId = stringOrNull(message, "callbackId");
            handler.handler(stringOrNull(message, "data"), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    try {
                        JSONObject response = new JSONObject();
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                        sendToPage(response);
                    } catch (JSONException e) {
                        Log.e(TAG, "response to " + callbackId, e);
                    }
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "bad message from the page: " + messageJson, e);
        }
    }

    /** A new page is loading: hold native messages until it has the bridge script. */
    public void onBridgePageStarted() {
        if (heldMessages == null) {
            heldMessages = new ArrayList<String>();
        }
    }

    /** The page has loaded: give it the bridge script, then the messages held for it. */
    public void onBridgePageFinished(String bridgeScript) {
        evaluateInPage(bridgeScript);
        List<String> held = heldMessages;
        heldMessages = null;
        if (held != null) {
            for (String message : held) {
                evaluateInPage(pageCall(message));
            }
        }
    }

    private void sendToPage(JSONObject message) {
        if (heldMessages != null) {
            heldMessages.add(message.toString());
        } else {
            evaluateInPage(pageCall(message.toString()));
        }
    }

    private static String pageCall(String message) {
        return "window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative(" + message + ");";
    }

    private void evaluateInPage(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    private static String stringOrNull(JSONObject object, String name) {
        return object.isNull(name) ? null : object.optString(name);
    }

    /** What the page script sees as window.JsBridgeNative; called on the web view's JS thread. */
    public final class PageChannel {
        @JavascriptInterface
        public void postMessage(final String messageJson) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessageFromPage(messageJson);
                }
            });
        }
    }
}
