/*
 * Forwards the page's changeActivity call to H5CallBack.changeActivity, together with the web view
 * type and the page's data object.
 */
package com.bravavik.android.nativead.jsbridgeimpl.handler;

import android.util.Log;

import com.bravavik.android.nativead.jsbridge.CallBackFunction;
import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONObject;

public class ChangeActivityJsBridgeHandler extends BaseJsBridgeHandler {
    public static ChangeQuickRedirect changeQuickRedirect;

    public ChangeActivityJsBridgeHandler(BaseJsBridgeWebView webView, H5CallBack h5CallBack) {
        super(webView, h5CallBack);
    }

    @Override
    public String getName() {
        return "changeActivity";
    }

    @Override
    public void callBack(JSONObject object, CallBackFunction callBack) {
        if (PatchProxy.proxy(new Object[]{object, callBack}, this, changeQuickRedirect, false, 550, new Class[]{JSONObject.class, CallBackFunction.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.v(this.TAG, "====callBack=======");
        if (this.mJsBridgeCallBack != null) {
            this.mJsBridgeCallBack.changeActivity(this.mWebView.getWebViewType(), object);
        }
    }
}
