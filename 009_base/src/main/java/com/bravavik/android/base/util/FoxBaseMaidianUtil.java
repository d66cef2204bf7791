/*
 * Builds one analytics event and posts it as JSON to one of three endpoints. A caller gets a fresh
 * instance from a build factory, adds string parameters through chained set calls, then calls
 * exactly one sender. post() wraps the parameters and device fields in an envelope that also
 * carries the type. postCheck() and postDownload() send a flat object instead, and postDownload()
 * adds fields from a log bean. Each public method first asks the Robust PatchProxy whether a
 * hot-fix patch replaces it, and it returns the patched result when one does. Every request runs
 * asynchronously, and its response is ignored.
 */
package com.bravavik.android.base.util;

import android.annotation.SuppressLint;
import android.os.Build;

import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.data.FoxBaseSdkDsmLogRspBean;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FoxBaseMaidianUtil {

    /**
     * Robust hook field. When a patch is loaded for a method, PatchProxy.proxy reports
     * isSupported, and the patch's result is used instead of running the method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private String TAG = "FoxBaseMaidianUtil";
    public static final int SHOW = 1;
    public static final int CLICK = 2;

    private Map<String, String> mMap;
    private String mCode = "0";
    /**
     * Only post() sends this value, as the outer "type" field. postCheck() and postDownload()
     * never read it.
     */
    private int type = 1;

    /**
     * Leaves mCode at "0". Each call returns a new instance, so parameters set for one event never
     * carry over into the next one.
     */
    public static FoxBaseMaidianUtil build(int type) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(type)}, null, changeQuickRedirect, true, 998, new Class[]{Integer.TYPE}, FoxBaseMaidianUtil.class);
        return proxy.isSupported ? (FoxBaseMaidianUtil) proxy.result : new FoxBaseMaidianUtil(type);
    }

    private FoxBaseMaidianUtil(int type) {
        this.type = type;
    }

    /**
     * Same as build(int), but it stores the given code in mCode.
     */
    public static FoxBaseMaidianUtil build(String code, int type) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{code, new Integer(type)}, null, changeQuickRedirect, true, 999, new Class[]{String.class, Integer.TYPE}, FoxBaseMaidianUtil.class);
        return proxy.isSupported ? (FoxBaseMaidianUtil) proxy.result : new FoxBaseMaidianUtil(code, type);
    }

    private FoxBaseMaidianUtil(String code, int type) {
        this.mCode = code;
        this.type = type;
    }

    /**
     * Creates the map on first use. A repeated key replaces the earlier value, so
     * build(SHOW).set("a", "1").set("a", "2").post() sends a = "2". Returns this so calls can be
     * chained.
     */
    public FoxBaseMaidianUtil set(String key, String value) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 1000, new Class[]{String.class, String.class}, FoxBaseMaidianUtil.class);
        if (proxy.isSupported) {
            return (FoxBaseMaidianUtil) proxy.result;
        }
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        mMap.put(key, value);
        return this;
    }

    /**
     * Copies every entry into the map, and later entries win on duplicate keys. A null map makes
     * HashMap.putAll throw, and that error reaches the caller because nothing here catches it.
     */
    public FoxBaseMaidianUtil set(Map<String, String> params) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{params}, this, changeQuickRedirect, false, 1001, new Class[]{Map.class}, FoxBaseMaidianUtil.class);
        if (proxy.isSupported) {
            return (FoxBaseMaidianUtil) proxy.result;
        }
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        mMap.putAll(params);
        return this;
    }

    @SuppressLint("CheckResult")
    public void post() {
        // A void patch only signals that it handled the call, so the method just returns.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1002, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        try {
            JSONObject mJSONObject = new JSONObject();
            JSONObject json = new JSONObject();

            if (mMap != null && mMap.size() != 0) {
                for (Map.Entry<String, String> entry : mMap.entrySet()) {
                    // Concatenating with "" turns a null value into the string "null" instead of
                    // failing.
                    json.put(entry.getKey(), "" + entry.getValue());
                }
            }
            // These fixed device fields are written after the caller's entries, so a caller key
            // with the same name (for example "version") is overwritten.
            json.put("version", "0.0.2.7");
            json.put("device_id", DeviceInfoUtils.getImei());
            json.put("device_type", DeviceInfoUtils.getPhoneType() + "");
            json.put("connection_type", DeviceInfoUtils.getNetworkType() + "");
            json.put("os_type", "Android");
            json.put("os_version", Build.VERSION.RELEASE + "");
            json.put("brand_name", Build.MANUFACTURER);
            json.put("ua", DeviceInfoUtils.getUserAgent());

            // The final body has the shape {"json": {params and device fields}, "type": type,
            // "group": "1"}.
            mJSONObject.put("json", json);
            mJSONObject.put("type", type);
            mJSONObject.put("group", "1");

            // execute() returns before the request finishes. onSuccess does nothing, and onError
            // only defers to the base callback, so the caller never learns the outcome.
            PostRequest<String> request = OkGo.post(FoxBaseUrl.BASE_SDK_ENGINE_LOG);
            request.upJson(mJSONObject).execute(new StringCallback() {
                // This field shadows the outer static one, so the callback's own methods check a
                // separate patch hook.
                public ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onError(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1005, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    super.onError(response);
                }

                @Override
                public void onSuccess(Response<String> response) {
                }
            });
        } catch (Exception e) {
            // Any failure while building the body, such as a JSONException or an error from
            // DeviceInfoUtils, is printed and the event is dropped without being sent.
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    public void postCheck() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1003, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        try {
            JSONObject mJSONObject = new JSONObject();
            if (mMap != null && mMap.size() != 0) {
                for (Map.Entry<String, String> entry : mMap.entrySet()) {
                    // Unlike post(), the parameters sit at the top level with no envelope, and the
                    // type is not sent.
                    mJSONObject.put(entry.getKey(), "" + entry.getValue());
                }
            }

            mJSONObject.put("deviceId", "" + DeviceInfoUtils.getImei());
            // The OAID is read from shared preferences, and it falls back to an empty string when
            // it has not been stored.
            mJSONObject.put("oaid", FoxBaseSPUtils.getInstance().getString("tuia_sdk_app_oaid", "") + "");
            mJSONObject.put("version", "0.0.2.7");
            mJSONObject.put("os_type", "Android");
            mJSONObject.put("os_version", Build.VERSION.RELEASE + "");
            mJSONObject.put("brand_name", Build.MANUFACTURER);

            // The URL is built from AutoConfig's host each time this runs, so a host change takes
            // effect on the next call.
            PostRequest<String> request = OkGo.post(AutoConfig.getConfigHostActivity() + "/reportTestLog/sdkTestTool");
            request.upJson(mJSONObject).execute(new StringCallback() {
                public ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onError(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1006, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    super.onError(response);
                }

                @Override
                public void onSuccess(Response<String> response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    public void postDownload(FoxBaseSdkDsmLogRspBean sdkDsmLog) {
        if (PatchProxy.proxy(new Object[]{sdkDsmLog}, this, changeQuickRedirect, false, 1004, new Class[]{FoxBaseSdkDsmLogRspBean.class}, Void.TYPE).isSupported) {
            return;
        }
        if (mMap == null) {
            mMap = new HashMap<>();
        }
        try {
            JSONObject mJSONObject = new JSONObject();
            if (mMap != null && mMap.size() != 0) {
                for (Map.Entry<String, String> entry : mMap.entrySet()) {
                    mJSONObject.put(entry.getKey(), "" + entry.getValue());
                }
            }
            // The bean's fields are written after the caller's entries and replace any with the
            // same name. A null bean only skips these six fields; the request is still sent.
            if (sdkDsmLog != null) {
                mJSONObject.put("dsm", sdkDsmLog.getDsm());
                mJSONObject.put("consumer_id", sdkDsmLog.getConsumerId());
                mJSONObject.put("activity_id", sdkDsmLog.getActivityId());
                mJSONObject.put("app_id", sdkDsmLog.getAppId());
                mJSONObject.put("order_id", sdkDsmLog.getOrderId());
                mJSONObject.put("slot_id", sdkDsmLog.getSlotId());
            }

            // The device fields come last, so they override both the caller's entries and the
            // bean's entries.
            mJSONObject.put("device_id", "" + DeviceInfoUtils.getImei());
            mJSONObject.put("oaid", FoxBaseSPUtils.getInstance().getString("tuia_sdk_app_oaid", "") + "");
            mJSONObject.put("version", "0.0.2.7");
            mJSONObject.put("sdk_version", "0.0.2.7");
            mJSONObject.put("os_type", "Android");
            mJSONObject.put("os_version", Build.VERSION.RELEASE + "");
            mJSONObject.put("brand_name", Build.MANUFACTURER);

            // The body is sent flat, like postCheck(), but to the SCM log endpoint.
            PostRequest<String> request = OkGo.post(FoxBaseUrl.BASE_SDK_SCMLOG);
            request.upJson(mJSONObject).execute(new StringCallback() {
                public ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onError(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1007, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    super.onError(response);
                }

                @Override
                public void onSuccess(Response<String> response) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
