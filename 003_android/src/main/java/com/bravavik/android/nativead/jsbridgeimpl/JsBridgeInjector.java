/*
 * Wires a web view's JS bridge to native code by asking JsHandlerFactory for handlers bound to the
 * web view and H5CallBack, then registering each under its own name. Every registration wraps its
 * handler in the same adapter: the raw string from the page is parsed as JSON, its "data" object
 * is passed to the handler's callBack, and any exception is reported and answered with an "error"
 * message to the page. The two entry points differ only in whether an Ad reaches the factory and
 * in one extra log line.
 */
package com.bravavik.android.nativead.jsbridgeimpl;

import android.util.Log;

import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.nativead.Ad;
import com.bravavik.android.nativead.jsbridge.BridgeHandler;
import com.bravavik.android.nativead.jsbridge.CallBackFunction;
import com.bravavik.android.nativead.jsbridgeimpl.handler.BaseJsBridgeHandler;
import com.bravavik.android.nativead.jsbridgeimpl.handler.JsHandlerFactory;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeInjector {
    public JsBridgeInjector() {
    }

    public void injectHandlers(BaseJsBridgeWebView webView, H5CallBack h5CallBack){
        JsHandlerFactory jsHandlerFactory=new JsHandlerFactory(webView,h5CallBack);
        // No ad is given to the factory in this variant.
        for(BaseJsBridgeHandler handler:jsHandlerFactory.createHandlers(null)){
            // Each anonymous BridgeHandler captures its own loop handler, so a page call is routed
            // by the name it was registered under.
            webView.registerHandler(handler.getName(), new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    Log.i("JsBridgeInject","handler = " + handler.getName() + ", data from web = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // '{"data":{"userType":"1"}}' gives callBack {"userType":"1"}. A payload
                        // without a "data" object throws and takes the error path.
                        jsonObject = jsonObject.getJSONObject("data");
                        handler.callBack(jsonObject, function);
                    } catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                        Log.e("JsBridgeInject",String.valueOf(e.getMessage()));

                        try {
                            JSONObject jsonObject = new JSONObject();

                            // The reply carries code -200, empty data and a fixed prefix followed
                            // by the exception message. It is sent by callH5Msg under "error", and
                            // the page's CallBackFunction is not called on this path.
                            jsonObject.put("code", -200);
                            jsonObject.put("data", "");
                            jsonObject.put("message", "js调用本地方法发生如下错误:"+e.getMessage());
                            handler.callH5Msg("error", jsonObject.toString());
                        } catch (JSONException e1) {
                            CrashHandler.reportCachedError(e1);
                            e1.printStackTrace();
                        }
                    }
                }

            });
        }
    }
    /**
     * Same as injectHandlers, except that the ad is passed to the factory so its handlers can act
     * on it.
     */
    public void injectHandlersForAd(Ad ad,BaseJsBridgeWebView webView, H5CallBack h5CallBack){
        Log.v("JsBridgeInject",webView.getWebViewType()+"=====inject======");
        JsHandlerFactory jsHandlerFactory=new JsHandlerFactory(webView,h5CallBack);
        for(BaseJsBridgeHandler handler:jsHandlerFactory.createHandlers(ad)){
            webView.registerHandler(handler.getName(), new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    Log.i("JsBridgeInject","handler = " + handler.getName() + ", data from web = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        jsonObject = jsonObject.getJSONObject("data");
                        handler.callBack(jsonObject, function);
                    } catch (Exception e) {
                        // Same error reply as in injectHandlers: reported, logged, then sent to
                        // the page as an "error" message.
                        CrashHandler.reportCachedError(e);

                        Log.e("JsBridgeInject",String.valueOf(e.getMessage()));
                        try {
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("code", -200);
                            jsonObject.put("data", "");
                            jsonObject.put("message", "js调用本地方法发生如下错误:"+e.getMessage());
                            handler.callH5Msg("error", jsonObject.toString());
                        } catch (JSONException e1) {
                            CrashHandler.reportCachedError(e1);
                            e1.printStackTrace();
                        }
                    }
                }

            });
        }
    }
}
