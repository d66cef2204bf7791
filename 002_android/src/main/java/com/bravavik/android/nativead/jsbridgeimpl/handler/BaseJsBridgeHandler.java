/*
 * Base for native handlers that the page can call by name. Subclasses supply the name and do their
 * work in callBack, sharing the web view and H5CallBack given at construction. callH5Msg is the
 * path for pushing a JSON message back into the page.
 */
package com.bravavik.android.nativead.jsbridgeimpl.handler;

import com.bravavik.android.nativead.jsbridge.CallBackFunction;
import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsBridgeHandler {
    public static ChangeQuickRedirect changeQuickRedirect;
    public String TAG;
    protected BaseJsBridgeWebView mWebView;
    protected H5CallBack mJsBridgeCallBack;

    public BaseJsBridgeHandler(BaseJsBridgeWebView webView, H5CallBack h5CallBack) {
        this.mWebView = webView;
        this.mJsBridgeCallBack = h5CallBack;
        // Set from the runtime class, so each subclass logs under its own simple name, such as
        // GetInfoJsBridgeHandler.
        this.TAG = getClass().getSimpleName();
    }

    public abstract String getName();

    public abstract void callBack(JSONObject data, CallBackFunction callBack);

    public void callH5Msg(String callBackID, String msg) {
        if (PatchProxy.proxy(new Object[]{callBackID, msg}, this, changeQuickRedirect, false, 549, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Parsed only as a check. Text that is not a JSON object throws here and is logged, so
            // nothing reaches the page. With a null web view the message is also dropped.
            new JSONObject(msg);
            if (mWebView != null) {
                // callBackID names the page-side handler to call, and the empty callback ignores
                // that handler's reply.
                mWebView.callHandler(callBackID, msg, new CallBackFunction() {
                    public ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onCallBack(String str) {
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
