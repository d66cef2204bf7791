/*
 * Maps the page's jumpToLand call onto H5CallBack.jump2Land, passing the web view type and the
 * page's data object through unchanged.
 */
package com.bravavik.android.nativead.jsbridgeimpl.handler;

import com.bravavik.android.nativead.jsbridge.CallBackFunction;
import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONObject;

public class Jump2LandJsBridgeHandler extends BaseJsBridgeHandler {
    public static ChangeQuickRedirect changeQuickRedirect;

    public Jump2LandJsBridgeHandler(BaseJsBridgeWebView webView, H5CallBack h5CallBack) {
        super(webView, h5CallBack);
    }

    @Override
    public String getName() {
        return "jumpToLand";
    }

    @Override
    public void callBack(JSONObject object, CallBackFunction callBack) {
        if (PatchProxy.proxy(new Object[]{object, callBack}, this, changeQuickRedirect, false, 555, new Class[]{JSONObject.class, CallBackFunction.class}, Void.TYPE).isSupported) {
            return;
        }
        if (this.mJsBridgeCallBack != null) {
            this.mJsBridgeCallBack.jump2Land(this.mWebView.getWebViewType(), object);
        }
    }
}
