/*
 * Answers the page's getInfo call with a JSON object holding the SDK version, app name,
 * manufacturer, model and Android ID, read from DeviceInfoUtils and Build. The incoming data
 * object is not read.
 */
package com.bravavik.android.nativead.jsbridgeimpl.handler;

import android.os.Build;
import android.util.Log;

import com.bravavik.android.nativead.jsbridge.CallBackFunction;
import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInfoJsBridgeHandler extends BaseJsBridgeHandler {
    public static ChangeQuickRedirect changeQuickRedirect;

    public GetInfoJsBridgeHandler(BaseJsBridgeWebView baseJsBridgeWebView, H5CallBack h5CallBack) {
        super(baseJsBridgeWebView, h5CallBack);
    }

    @Override
    public String getName() {
        return "getInfo";
    }

    @Override
    public void callBack(JSONObject object, CallBackFunction callBack) {
        if (PatchProxy.proxy(new Object[]{object, callBack}, this, changeQuickRedirect, false, 552, new Class[]{JSONObject.class, CallBackFunction.class}, Void.TYPE).isSupported) {
            return;
        }
        Log.v(this.TAG, "====callBack=======");
        // Without a callback there is nowhere to send the result, so nothing is gathered.
        if (callBack != null) {
            JSONObject jSONObject = new JSONObject();
            try {
                // Each value is prefixed with an empty string, which turns a null into the text
                // "null" so every key is still present. For example, a null app name gives
                // "appName":"null".
                jSONObject.put("sdkVersion", "" + DeviceInfoUtils.getSDKVersionName());
                jSONObject.put("appName", "" + DeviceInfoUtils.getAppName());
                jSONObject.put("manufacturer", "" + Build.MANUFACTURER);
                jSONObject.put("model", "" + DeviceInfoUtils.getPhoneModel());
                jSONObject.put("androidId", "" + DeviceInfoUtils.getAndroidId());
                callBack.onCallBack(jSONObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
