/*
 * Builds analytics log records and posts them to the SDK logging endpoints. A caller gets an
 * instance from forType (log type only) or forEvent (event code plus ad), may add fields with
 * addParam and addParams, then calls one send method. Each send merges the extra map into the
 * params JSON object, stamps device and OS fields, and fires an asynchronous OkGo POST whose
 * success response is ignored. params lives on the instance and every send mutates it, so reusing
 * one helper for a second send carries all the fields of the first. Exceptions raised while
 * building and queuing a request are printed and swallowed.
 */
package com.bravavik.android.base.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.data.FoxBaseSdkDsmLogRspBean;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.nativead.Ad;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 日志上报
 **/
public class ReportHelper {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Sent as "type" by sendEngineLog, sendDsmLog and sendOperateLog; it stays 1 for helpers made
     * by forEvent.
     */
    private int logType = 1;

    private String defaultCode = "0";
    private String eventCode = "";
    private Ad ad;
    /**
     * Fields from addParam, created lazily and then used as the request body by the send methods,
     * so they accumulate across calls on one instance.
     */
    private JSONObject params;
    /**
     * Entries from addParams. They are copied into params as strings at send time, overriding
     * addParam keys of the same name, and the fixed device fields written afterwards override
     * both.
     */
    private Map<String,String> extraParams;

    /**
     * 日志TAG
     */
    private String logTag = "FoxBaseMaidianUtil";

    /**
     * Helpers made here have no ad or event code, so they suit every send except sendEventLog.
     */
    public static ReportHelper forType(int logType) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{Integer.valueOf(logType)}, null, changeQuickRedirect, true, 1008,
                new Class[]{int.class}, ReportHelper.class);
        if (proxy.isSupported) {
            return (ReportHelper) proxy.result;
        }
        return new ReportHelper(logType);
    }

    /**
     * Only helpers made here carry the ad and event code that sendEventLog needs; without them it
     * returns without posting.
     */
    public static ReportHelper forEvent(String eventCode,Ad ad) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{eventCode, ad}, null, changeQuickRedirect, true, 1009,
                new Class[]{String.class, Ad.class}, ReportHelper.class);
        if (proxy.isSupported) {
            return (ReportHelper) proxy.result;
        }
        return new ReportHelper(eventCode,ad);
    }

    private ReportHelper(String eventCode,Ad ad) {
        this.eventCode = eventCode;
        this.ad = ad;
    }

    private ReportHelper(int logType) {
        this.logType = logType;
    }

    /**
     * A null key makes JSONObject.put throw, and a null value removes the key; the exception is
     * printed and the helper is still returned, so chaining goes on without that field.
     */
    public ReportHelper addParam(String key, String value) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 1011,
                new Class[]{String.class, String.class}, ReportHelper.class);
        if (proxy.isSupported) {
            return (ReportHelper) proxy.result;
        }
        try {
            if (params == null) {
                params = new JSONObject();
            }
            params.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * kMap must not be null, since HashMap.putAll reads it. Later calls add to or overwrite
     * earlier entries, and nothing reaches a request until a send method runs.
     */
    public ReportHelper addParams(Map<String,String> kMap) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{kMap}, this, changeQuickRedirect, false, 1012,
                new Class[]{Map.class}, ReportHelper.class);
        if (proxy.isSupported) {
            return (ReportHelper) proxy.result;
        }
        if(extraParams == null) {
            extraParams = new HashMap<>();
        }
        extraParams.putAll(kMap);

        return this;
    }

    @SuppressLint("CheckResult")
    public void sendEngineLog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1013, new Class[0], void.class).isSupported) {
            return;
        }
        if(extraParams == null) {
            extraParams = new HashMap<>();
        }
        try {
            if (params == null) {
                params = new JSONObject();
            }
            if (extraParams != null && extraParams.size() != 0) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    // String.valueOf turns a null map value into the text "null" instead of
                    // dropping the key.
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // These fixed fields are written after the extras, so an extra named os_type, for
            // example, ends up as "Android".
            params.put("version", "3.0.4.0");
            params.put("device_id", DeviceInfoUtils.getImei());
            params.put("device_type", ""+DeviceInfoUtils.getPhoneType());
            params.put("connection_type", ""+DeviceInfoUtils.getNetworkType() );//手机网络类型
            params.put("os_type", "Android");//操作系统类型
            //操作系统版本
            params.put("os_version", "" + Build.VERSION.RELEASE);
            params.put("brand_name", Build.MANUFACTURER); //手机硬件品牌

            params.put("ua", DeviceInfoUtils.getUserAgent());

            // Unlike the other sends, the engine log nests the collected fields under "json" in an
            // envelope with the log type and a fixed group, e.g.
            // {"json":{...},"type":1,"group":"1"}.
            JSONObject req = new JSONObject();
            req.put("json", params);
            req.put("type", logType);
            req.put("group", "1");

            ((PostRequest) OkGo.post(FoxBaseUrl.BASE_SDK_ENGINE_LOG)
                    .upJson(req))
                    .execute(new StringCallback() {
                        // This field shadows the outer static one, so a patch for the callback's
                        // onError is looked up on the callback object.
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        // Failures go only to the base StringCallback handling; there is no retry
                        // and the caller is never told.
                        @Override
                        public void onError(Response<String> response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1019,
                                    new Class[]{Response.class}, void.class).isSupported) {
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
    public void sendTestLog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1014, new Class[0], void.class).isSupported) {
            return;
        }
        if(extraParams == null) {
            extraParams = new HashMap<>();
        }
        try {
            if (params == null) {
                params = new JSONObject();
            }
            if (extraParams != null && extraParams.size() != 0) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    // "" + value also turns a null extra into the text "null".
                    params.put(entry.getKey(), "" + entry.getValue());
                }
            }
            // This endpoint takes deviceId in camelCase and reads the OAID from the cached
            // preference string, defaulting to empty, whereas sendDsmLog and sendOperateLog query
            // FoxBaseOAUtils.
            params.put("deviceId","" +  DeviceInfoUtils.getImei());
            params.put("oaid", "" + FoxBaseSPUtils.getInstance().getString(
                    "tuia_sdk_app_oaid",""));

            params.put("version", "3.0.4.0");
            params.put("os_type", "Android");//操作系统类型
            //操作系统版本
            params.put("os_version", "" + Build.VERSION.RELEASE);
            params.put("brand_name", Build.MANUFACTURER); //手机硬件品牌

            ((PostRequest) OkGo.post(FoxBaseUrl.BASE_SDK_TEST_LOG)
                    .upJson(params))
                    .execute(new StringCallback() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1020,
                                    new Class[]{Response.class}, void.class).isSupported) {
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
    public void sendDsmLog(FoxBaseSdkDsmLogRspBean foxBaseSdkDsmLogRspBean) {
        if (PatchProxy.proxy(new Object[]{foxBaseSdkDsmLogRspBean}, this, changeQuickRedirect, false, 1015,
                new Class[]{FoxBaseSdkDsmLogRspBean.class}, void.class).isSupported) {
            return;
        }
        if(extraParams == null) {
            extraParams = new HashMap<>();
        }
        try {
            if (params == null) {
                params = new JSONObject();
            }
            if (extraParams != null && extraParams.size() != 0) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    params.put(entry.getKey(), "" + entry.getValue());
                }
            }


            // With a null bean the dsm, consumer, activity, app, order and slot fields are left
            // out, but the request is still sent.
            if (foxBaseSdkDsmLogRspBean != null) {
                params.put("dsm",
                        foxBaseSdkDsmLogRspBean.getDsm());
                params.put("consumer_id",
                        foxBaseSdkDsmLogRspBean.getConsumerId());
                params.put("activity_id",
                        foxBaseSdkDsmLogRspBean.getActivityId());
                params.put("app_id",
                        foxBaseSdkDsmLogRspBean.getAppId());
                params.put("order_id",
                        foxBaseSdkDsmLogRspBean.getOrderId());
                params.put("slot_id",
                        foxBaseSdkDsmLogRspBean.getSlotId());
            }
            // The same IMEI value goes out under both device_id and imei.
            params.put("device_id","" +  DeviceInfoUtils.getImei());
            params.put("imei","" +  DeviceInfoUtils.getImei());
            params.put("app_key","" +  DeviceInfoUtils.getAppKey());
            params.put("oaid","" + FoxBaseOAUtils.getOAID(AppContext.getContext()));
            params.put("sdk_version", "3.0.4.0");
            params.put("os_type", "Android");//操作系统类型
            //操作系统版本

            params.put("os_version", "" + Build.VERSION.RELEASE);

            // Here the log type sits inside the body itself rather than in an envelope.
            params.put("type", logType);

            // tcid is read from preferences and is empty when it was never stored.
            params.put("tcid", FoxBaseSPUtils.getInstance().getString("tcid", ""));
            params.put("brand_name", Build.MANUFACTURER); //手机硬件品牌


            ((PostRequest) OkGo.post(FoxBaseUrl.BASE_SDK_SCMLOG)
                    .upJson(params))
                    .execute(new StringCallback() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1021,
                                    new Class[]{Response.class}, void.class).isSupported) {
                                return;
                            }
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts with no body; all data travels in a query string made of the scm log base URL, then
     * url, then one "&key=value" pair per map entry in the map's iteration order. Nothing from
     * addParam or addParams is used.
     */
    public void sendUrlLog(Map<String,String> map, String url) {
        if (PatchProxy.proxy(new Object[]{map, url}, this, changeQuickRedirect, false, 1016,
                new Class[]{Map.class, String.class}, void.class).isSupported) {
            return;
        }
        if(map == null) {
            map = new HashMap<>();
        }
        try {
            // Example: url "?a=1" and map {b=2} give BASE_SDK_SCMLOG + "?a=1&b=2". Keys and values
            // are appended without URL encoding, and a null url or map value appends the text
            // "null".
            StringBuilder urlStr = new StringBuilder(FoxBaseUrl.BASE_SDK_SCMLOG);
            urlStr.append(url);
            // 遍历所有key的方法
            for (String key : map.keySet()) {
                urlStr.append("&"+key+"="+map.get(key));
            }
            OkGo.<String>post(urlStr.toString())
                    .execute(new StringCallback() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1022,
                                    new Class[]{Response.class}, void.class).isSupported) {
                                return;
                            }
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the collected fields with a fixed operateType and an empty act_url. Unlike the other
     * sends it never creates extraParams, and the null check below covers that case.
     */
    public void sendOperateLog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1017, new Class[0], void.class).isSupported) {
            return;
        }
        try {
            if (params == null) {
                params = new JSONObject();
            }
            if (extraParams != null && extraParams.size() != 0) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    params.put(entry.getKey(), "" + entry.getValue());
                }
            }

            params.put("imei","" +  DeviceInfoUtils.getImei());
            params.put("oaid","" + FoxBaseOAUtils.getOAID(AppContext.getContext()));
            params.put("sdk_version", "3.0.4.0");
            params.put("type", logType);
            params.put("operateType", "102");
            params.put("act_url", "");


            ((PostRequest) OkGo.post(FoxBaseUrl.BASE_SDK_SCMLOG)
                    .upJson(params))
                    .execute(new StringCallback() {
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1023,
                                    new Class[]{Response.class}, void.class).isSupported) {
                                return;
                            }
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报事件
     */
    public void sendEventLog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1018, new Class[0], void.class).isSupported) {
            return;
        }
        try {
            // Both checks log through FoxBaseLogUtils and return before any request, so a helper
            // from forType never posts an event.
            if(ad == null) {
                FoxBaseLogUtils.vTag(logTag,"mAd IS NULL");
                return;
            }
            if (TextUtils.isEmpty(eventCode)) {
                FoxBaseLogUtils.vTag(logTag,"CODE IS NULL");
                return;
            }

            if (params == null) {
                params = new JSONObject();
            }

            params.put("event", "" + eventCode);
            params.put("sdkVersion", "3.0.4.0");
            params.put("appName", "" + DeviceInfoUtils.getAppName());
            params.put("manufacturer", "" + Build.MANUFACTURER);
            params.put("model", "" + DeviceInfoUtils.getPhoneModel());
            params.put("androidId", "" + DeviceInfoUtils.getAndroidId());
            params.put("osVersion", "" + DeviceInfoUtils.getOsVersion());

            params.put("appKey", ad == null ? "" : "" + ad.getAppKey());
            params.put("slotId", ad == null ? "" : "" + ad.getSlotId());
            params.put("deviceId", ad == null ? "" : "" + ad.getDeviceId());
            params.put("userId", ad == null ? "" : "" + ad.getUserId());
            // Milliseconds since the epoch, as a string, taken when the send runs.
            params.put("timestamp", "" + System.currentTimeMillis());

            params.put("sdkType", "android");
            // "insert" when the ad has a wrap object, otherwise "pop".
            params.put("type", ad.getAdWrap() == null ? "pop" : "insert");

            // The host is read from AutoConfig on each call, so the target follows the host
            // configured at that moment. The request is tagged with this helper, so OkGo can
            // cancel it by that tag, and the body is the string form of params.
            String baseUrl = AutoConfig.getConfigHostActivity() + "/native/sdk/event/log";

            ((PostRequest) OkGo
                    .post(baseUrl)
                    .tag(this))
                    .upJson(params.toString())
                    .execute(new StringCallback() {
                        // Only onSuccess is overridden, and it does nothing; errors fall to the
                        // base StringCallback handling.
                        public ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onSuccess(Response<String> response) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
