/*
 * Forwards the page's initRewardWebView call to H5CallBack.initRewardWebView, along with its data
 * object and the web view type.
 */
package com.bravavik.android.nativead.jsbridgeimpl.handler;

import android.util.Log;

import com.bravavik.android.nativead.jsbridge.CallBackFunction;
import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONObject;

public class InitRewardWebViewJsBridgeHandler extends BaseJsBridgeHandler {
    public static ChangeQuickRedirect changeQuickRedirect;

    public InitRewardWebViewJsBridgeHandler(BaseJsBridgeWebView baseJsBridgeWebView, H5CallBack h5CallBack) {
        super(baseJsBridgeWebView, h5CallBack);
    }

    @Override
    public String getName() {
        return "initRewardWebView";
    }

    @Override
    public void callBack(JSONObject object, CallBackFunction callBack) {
        if (PatchProxy.proxy(new Object[]{object, callBack}, this, changeQuickRedirect, false, 553, new Class[]{JSONObject.class, CallBackFunction.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.v(this.TAG, "====callBack=======");
        if (this.mJsBridgeCallBack != null) {
            this.mJsBridgeCallBack.initRewardWebView(this.mWebView.getWebViewType(), object);
        }
    }
}
