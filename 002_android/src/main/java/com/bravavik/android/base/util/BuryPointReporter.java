/*
 * Builds device and SDK tracking reports and posts them as JSON to one of three endpoints. A
 * caller gets an instance from create with a report type, may chain addParam to collect extra
 * string pairs, then calls one of the report methods. Each report method copies the collected
 * pairs into a JSON object first, then adds device fields read from DeviceInfoUtils, Build and
 * TuiPreferences, and sends the result with OkGo. The extra pairs live on the instance, so every
 * report sent from the same instance carries them. Each public method first asks the Robust
 * PatchProxy whether a patch handles the call and, if one does, returns its result instead.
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
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Collects extra parameters and posts SDK tracking reports as JSON.
 */
public class BuryPointReporter {
    /**
     * Read by every PatchProxy.proxy check in this class to decide whether a patch replaces the
     * method body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private String tag = "FoxBaseMaidianUtil";
    private String fallbackValue = "0";
    /**
     * Created on the first addParam or report call; a repeated key keeps only its last value, and
     * HashMap gives the keys no fixed order.
     */
    private Map<String, String> extraParams;
    /**
     * Only reportActivity sends this value, as the top-level "type" field; the other two reports
     * ignore it.
     */
    private int type = 1;

    /**
     * Each call builds a new reporter, so extra params never carry over between instances; with
     * the constructor private, this is the only way to get one.
     */
    public static BuryPointReporter create(int type) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(type)}, null, changeQuickRedirect, true, 251, new Class[]{Integer.TYPE}, BuryPointReporter.class);
        return proxy.isSupported ? (BuryPointReporter) proxy.result : new BuryPointReporter(type);
    }

    private BuryPointReporter(int type) {
        this.type = type;
    }

    /**
     * Returns this so calls chain; create(2).addParam("a","1").addParam("a","2") leaves a=2, and a
     * null value is later written as the string "null".
     */
    public BuryPointReporter addParam(String key, String value) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 252, new Class[]{String.class, String.class}, BuryPointReporter.class);
        if (proxy.isSupported) {
            return (BuryPointReporter) proxy.result;
        }
        if (extraParams == null) extraParams = new HashMap<>();
        extraParams.put(key, value);
        return this;
    }

    @SuppressLint("CheckResult")
    public void reportActivity() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 253, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Ensures the loop below has a map to read even when addParam was never called.
        if (extraParams == null) extraParams = new HashMap<>();
        try {
            JSONObject request = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            if (extraParams != null && extraParams.size() != 0) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    // Extra pairs go in first, so any key that matches a fixed field below, such
                    // as "version" or "os_type", is overwritten by that field.
                    jsonObject.put(entry.getKey(), "" + entry.getValue());
                }
            }
            jsonObject.put("version", "0.0.0.6");
            jsonObject.put("device_id", DeviceInfoUtils.getImei());
            jsonObject.put("device_type", "" + DeviceInfoUtils.getPhoneType());
            jsonObject.put("connection_type", "" + DeviceInfoUtils.getNetworkType());
            jsonObject.put("os_type", "Android");
            jsonObject.put("os_version", "" + Build.VERSION.RELEASE);
            jsonObject.put("brand_name", Build.MANUFACTURER);
            jsonObject.put("ua", DeviceInfoUtils.getUserAgent());
            // the collected fields are sent nested under "json"
            request.put("json", jsonObject);
            // type and group sit beside "json" at the top level, so type 3 gives
            // {"json":{...},"type":3,"group":"1"}.
            request.put("type", type);
            request.put("group", "1");
            OkGo.<String>post(FoxBaseUrl.BASE_SDK_ENGINE_LOG)
                    .upJson(request)
                    .execute(new StringCallback() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        // The response body is ignored; a successful post needs no follow-up.
                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Unless a patch takes over, failures only reach the superclass
                            // handler; nothing here retries the report.
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 256, new Class[]{Response.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    public void reportTestLog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 254, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            if (extraParams != null && extraParams.size() != 0) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    jsonObject.put(entry.getKey(), "" + entry.getValue());
                }
            }
            jsonObject.put("deviceId", "" + DeviceInfoUtils.getImei());
            // oaid comes from the stored preference and is an empty string when the key was never
            // written or preferences could not be opened.
            jsonObject.put("oaid", "" + TuiPreferences.getInstance().getString("tuia_sdk_app_oaid", ""));
            jsonObject.put("version", "0.0.0.6");
            jsonObject.put("os_type", "Android");
            jsonObject.put("os_version", "" + Build.VERSION.RELEASE);
            jsonObject.put("brand_name", Build.MANUFACTURER);
            // The host is fetched from AutoConfig on every call, and this body is sent flat, with
            // no "json" wrapper and no type or group field.
            OkGo.<String>post(AutoConfig.getConfigHostActivity() + "/reportTestLog/sdkTestTool")
                    .upJson(jsonObject)
                    .execute(new StringCallback() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 257, new Class[]{Response.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    public void reportScmLog(FoxBaseSdkDsmLogRspBean routeExtra) {
        if (PatchProxy.proxy(new Object[]{routeExtra}, this, changeQuickRedirect, false, 255, new Class[]{FoxBaseSdkDsmLogRspBean.class}, Void.TYPE).isSupported) {
            return;
        }
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            if (extraParams != null && extraParams.size() != 0) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    jsonObject.put(entry.getKey(), "" + entry.getValue());
                }
            }
            // A null routeExtra skips the six route fields but the device fields below are still
            // sent.
            if (routeExtra != null) {
                jsonObject.put("dsm", routeExtra.getDsm());
                jsonObject.put("consumer_id", routeExtra.getConsumerId());
                jsonObject.put("activity_id", routeExtra.getActivityId());
                jsonObject.put("app_id", routeExtra.getAppId());
                jsonObject.put("order_id", routeExtra.getOrderId());
                jsonObject.put("slot_id", routeExtra.getSlotId());
            }
            jsonObject.put("device_id", "" + DeviceInfoUtils.getImei());
            jsonObject.put("oaid", "" + TuiPreferences.getInstance().getString("tuia_sdk_app_oaid", ""));
            jsonObject.put("version", "0.0.0.6");
            // The same constant as version, sent under both keys.
            jsonObject.put("sdk_version", "0.0.0.6");
            jsonObject.put("os_type", "Android");
            jsonObject.put("os_version", "" + Build.VERSION.RELEASE);
            jsonObject.put("brand_name", Build.MANUFACTURER);
            OkGo.<String>post(FoxBaseUrl.BASE_SDK_SCMLOG)
                    .upJson(jsonObject)
                    .execute(new StringCallback() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 258, new Class[]{Response.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
