/*
 * Connects the ad's native handlers to a bridge web view. inject asks JsHandlerFactory for the
 * handler list for the given ad, then registers each one under its own name. Each registration
 * wraps the handler in an adapter that parses the raw string from the page and passes the inner
 * data object on. Any failure is turned into an error message that is sent back to the page.
 */
package com.bravavik.android.nativead.jsbridgeimpl;

import android.util.Log;

import com.bravavik.android.nativead.Ad;
import com.bravavik.android.nativead.jsbridge.BridgeHandler;
import com.bravavik.android.nativead.jsbridge.CallBackFunction;
import com.bravavik.android.nativead.jsbridgeimpl.handler.BaseJsBridgeHandler;
import com.bravavik.android.nativead.jsbridgeimpl.handler.JsHandlerFactory;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class JsBridgeInject {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "JsBridgeInject";

    public void inject(final Ad ad, BaseJsBridgeWebView baseJsBridgeWebView, H5CallBack h5CallBack) {
        // If PatchProxy reports the call as supported, the method returns here and no handlers are
        // registered.
        if (PatchProxy.proxy(new Object[]{ad, baseJsBridgeWebView, h5CallBack}, this, changeQuickRedirect, false, 547, new Class[]{Ad.class, BaseJsBridgeWebView.class, H5CallBack.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.v(TAG, baseJsBridgeWebView.getWebViewType() + "=====inject======");
        List<BaseJsBridgeHandler> commHandlers = new JsHandlerFactory(baseJsBridgeWebView, h5CallBack).createHandlers(ad);
        // Each handler is declared final so the anonymous adapter below can reach its name and
        // methods later, when the page calls.
        for (final BaseJsBridgeHandler jsBridgeHandler : commHandlers) {
            baseJsBridgeWebView.registerHandler(jsBridgeHandler.getName(), new BridgeHandler() {
                public ChangeQuickRedirect changeQuickRedirect;

                @Override // com.bravavik.android.nativead.jsbridge.BridgeHandler
                public void handler(String str, CallBackFunction callBackFunction) {
                    if (PatchProxy.proxy(new Object[]{str, callBackFunction}, this, changeQuickRedirect, false, 548, new Class[]{String.class, CallBackFunction.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    Log.i(JsBridgeInject.TAG, "handler = " + jsBridgeHandler.getName() + ", data from web = " + str);
                    try {
                        // The page is expected to send an envelope such as {"data":{"id":1}}, and
                        // only the inner object {"id":1} reaches the handler. Bad JSON, a missing
                        // data key, a data value that is not an object, or any exception thrown
                        // inside callBack all land in the catch below.
                        jsBridgeHandler.callBack(new JSONObject(str).getJSONObject("data"), callBackFunction);
                    } catch (Exception e) {
                        Log.e(JsBridgeInject.TAG, e.getMessage());
                        // On failure the page's own callback is not called. Instead an object with
                        // code -200, empty data and the exception message is sent through
                        // callH5Msg to the page-side handler named error.
                        try {
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("code", -200);
                            jSONObject.put("data", "");
                            jSONObject.put("message", "js\u8c03\u7528\u672c\u5730\u65b9\u6cd5\u53d1\u751f\u5982\u4e0b\u9519\u8bef:" + e.getMessage());
                            jsBridgeHandler.callH5Msg("error", jSONObject.toString());
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
