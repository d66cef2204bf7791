/*
 * Builds and sends analytics log requests, one kind per send method. An instance comes from
 * ofType, which sets the log type, or from ofEvent, which sets an event name and ad. The caller
 * adds fields with put and putAll, then calls one send method. That method merges the extras map
 * into the params JSON, adds device and app identifiers, and posts through OkGo with callbacks
 * that ignore the reply. Exceptions inside the send methods are caught, so a send does not throw
 * to the caller. params keeps every field written to it, so sending twice from one instance
 * resends the earlier fields too.
 */
package com.bravavik.android.base.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.base.data.FoxBaseSdkDsmLogRspBean;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.nativead.Ad;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StatsLogger {
    /**
     * Used only as the log tag for the verbose messages in sendAdEvent.
     */
    private String tag = "FoxBaseMaidianUtil";

    private String sequence = "0";
    /**
     * Stays 1 for ofEvent instances. sendTestLog sends it in the request wrapper, while sendDsmLog
     * and sendOperateLog put it inside params.
     */
    private int logType = 1;
    /**
     * Null until put or a send method creates it.
     */
    private JSONObject params;
    /**
     * ad and event are set only by ofEvent and read only by sendAdEvent, so an ofType instance
     * returns early there.
     */
    private Ad ad;
    private String event = "";

    public static StatsLogger ofType(int type) {
        return new StatsLogger(type);
    }

    public static StatsLogger ofEvent(String event, Ad ad) {
        return new StatsLogger(event, ad);
    }

    private StatsLogger(int type) {
        this.logType = type;
    }

    private StatsLogger(String event, Ad ad) {
        this.event = event;
        this.ad = ad;
    }

    /**
     * Returns this for chaining. With org.json, a null value removes the key, and a failing put is
     * reported while the chain goes on.
     */
    public StatsLogger put(String key, String value) {
        try {
            if (null == params) {
                params = new JSONObject();
            }
            params.put(key, value);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Created lazily. Its entries are copied into params when a send method runs.
     */
    private Map<String, String> extras;

    public StatsLogger putAll(Map<String, String> extra) {
        if (null == extras) {
            extras = new HashMap<>();
        }
        // This method has no try block, so a null map makes HashMap.putAll throw
        // NullPointerException to the caller.
        extras.putAll(extra);
        return this;
    }

    @SuppressLint("CheckResult")
    public void sendTestLog() {
        // Makes sure extras exists so the clear() call below cannot fail.
        if (null == extras) {
            extras = new HashMap<>();
        }
        try {
            if (null == params) {
                params = new JSONObject();
            }
            if (extras != null && extras.size() != 0) {
                Iterator iterator = extras.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                    // Prefixing "" turns a null value into the string "null", and an extras key
                    // replaces the same key set earlier by put.
                    params.put(entry.getKey(), "" + entry.getValue());
                }
            }

            // Emptied after merging so a second send does not merge the entries again, though they
            // stay in params.
            extras.clear();

            // The device fields are written after the merge, so they replace any caller value
            // stored under the same key.
            params.put("version", "3.1.3.0");
            params.put("device_id", DeviceInfoUtils.getImei());
            params.put("device_type", Integer.toString(DeviceInfoUtils.getPhoneType()));
            params.put("connection_type", DeviceInfoUtils.getNetworkType() + "");
            params.put("os_type", "Android");
            params.put("os_version", Build.VERSION.RELEASE + "");
            params.put("brand_name", Build.MANUFACTURER);
            params.put("ua", DeviceInfoUtils.getUserAgent());
            params.put("app_key", DeviceInfoUtils.getAppKey());
            // The OAID is read from shared preferences, with "" when nothing is stored.
            params.put("oaid", FoxBaseSPUtils.getInstance().getString("tuia_sdk_app_oaid", ""));
            params.put("imei", DeviceInfoUtils.getImei());
            params.put("tcid", DeviceInfoUtils.getTcid());
            try {
                // Example: put("businessType", "4") adds sub_type "1", while any other or missing
                // value leaves sub_type out. Failures in this inner try only skip these two
                // additions.
                String business_type = params.isNull("businessType") ? "" : params.getString("businessType");
                if (!DeviceInfoUtils.isStringEmpty(business_type) && "4".equals(business_type)) {
                    params.put("sub_type", "1");
                }
                // isNull is true for a missing key or a JSON null, so tuia_id is always present,
                // at least as "".
                if (params.isNull("tuia_id")) {
                    params.put("tuia_id", "");
                }
            } catch (Exception e) {
            }

            // The request body wraps params under "json" with group "1" and the log type.
            JSONObject req = new JSONObject();
            req.put("json", params);
            req.put("group", "1");
            req.put("type", logType);
            ((PostRequest) OkGo.post(FoxBaseUrl.BASE_SDK_TEST_LOG)
                    .upJson(req))
                    .execute(new StringCallback() {
                        // The reply is ignored, and onError only defers to StringCallback.
                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //dsm日志上报
    @SuppressLint("CheckResult")
    public void sendDsmLog(FoxBaseSdkDsmLogRspBean bean) {
        // Unlike sendTestLog, this method does not clear extras after merging.
        if (null == extras) {
            extras = new HashMap<>();
        }
        try {
            if (null == params) {
                params = new JSONObject();
            }
            if (extras != null && extras.size() != 0) {
                Iterator iterator = extras.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                    params.put(entry.getKey(), "" + entry.getValue());
                }
            }
            //dsm返回数据
            if (bean != null) {
                // The bean fields are added only when a bean is given. A getter returning null
                // removes that key instead of storing null.
                params.put("dsm", bean.getDsm());
                params.put("consumer_id", bean.getConsumerId());
                params.put("activity_id", bean.getActivityId());
                params.put("app_id", bean.getAppId());
                params.put("order_id", bean.getOrderId());
                params.put("slot_id", bean.getSlotId());
            }
            //用户设备信息
            params.put("device_id", "" + DeviceInfoUtils.getImei());
            // The "" prefix turns a null IMEI or app key into the string "null".
            params.put("imei", "" + DeviceInfoUtils.getImei());
            params.put("app_key", "" + DeviceInfoUtils.getAppKey());
            params.put("oaid", "" + FoxBaseOAUtils.getOAID(FoxBaseSdk.getContext()));
            params.put("sdk_version", "3.1.3.0");
            params.put("os_type", "Android");
            params.put("os_version", Build.VERSION.RELEASE + "");
            // The type goes inside params, and params itself is the body, not a wrapper.
            params.put("type", logType);
            params.put("tcid", DeviceInfoUtils.getTcid());
            params.put("brand_name", Build.MANUFACTURER);

            ((PostRequest) OkGo.post(FoxBaseUrl.BASE_SDK_SCMLOG)
                    .upJson(params))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses only its arguments and ignores params, the extras field and logType, because the
     * parameter shadows the field.
     */
    public void sendGetLog(Map<String, String> extras, String url) {
        if (null == extras) {
            extras = new HashMap<>();
        }
        try {
            StringBuilder builder = new StringBuilder(FoxBaseUrl.BASE_SDK_SCMLOG);
            // Example: url "?a=1" and extras {b=2} give BASE_SDK_SCMLOG + "?a=1&b=2". Keys and
            // values are appended as they are, in HashMap order.
            builder.append(url);
            Iterator iterator = extras.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                builder.append("&" + key + "=" + extras.get(key));
            }
            // Sent as a POST with everything in the URL and no body set here.
            OkGo.<String>post(builder.toString()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not create extras, so a null map is skipped by the check below.
     */
    public void sendOperateLog() {
        try {
            if (null == params) {
                params = new JSONObject();
            }
            if (extras != null && extras.size() != 0) {
                Iterator iterator = extras.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                    params.put(entry.getKey(), "" + entry.getValue());
                }
            }

            //用户设备信息
            params.put("imei", "" + DeviceInfoUtils.getImei());
            params.put("oaid", "" + FoxBaseOAUtils.getOAID(FoxBaseSdk.getContext()));
            params.put("sdk_version", "3.1.3.0");
            params.put("type", logType);
            // These constant fields are written last, so they replace any same keys from put or
            // extras.
            params.put("operateType", "102");
            params.put("act_url", "");

            ((PostRequest) OkGo.post(FoxBaseUrl.BASE_SDK_SCMLOG)
                    .upJson(params))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends only for an ofEvent instance with a non-empty event; otherwise it only logs a message.
     */
    public void sendAdEvent() {
        try {
            if (null == ad) {
                FoxBaseLogUtils.vTag(tag, "mAd IS NULL");
                return;
            }
            if (!TextUtils.isEmpty(event)) {
                if (null == params) {
                    params = new JSONObject();
                }
                params.put("event", "" + event);
                params.put("sdkVersion", "3.1.3.0");
                params.put("appName", "" + DeviceInfoUtils.getAppName());
                params.put("manufacturer", "" + Build.MANUFACTURER);
                params.put("model", "" + DeviceInfoUtils.getPhoneModel());
                params.put("androidId", "" + DeviceInfoUtils.getAndroidId());
                params.put("osVersion", "" + DeviceInfoUtils.getOsVersion());

                // ad cannot be null here because of the early return, and a null getter result
                // becomes "null".
                params.put("appKey", null == ad ? "" : ad.getAppKey() + "");
                params.put("slotId", null == ad ? "" : ad.getSlotId() + "");
                params.put("deviceId", null == ad ? "" : ad.getDeviceId() + "");
                params.put("userId", null == ad ? "" : ad.getUserId() + "");
                params.put("timestamp", System.currentTimeMillis() + "");
                params.put("sdkType", "android");
                // "pop" when the ad has no wrap, "insert" otherwise.
                params.put("type", ad.getAdWrap() == null ? "pop" : "insert");

                // The request is tagged with this logger instance and sends params as a JSON
                // string.
                String url = AutoConfig.getConfigHostActivity() + "/native/sdk/event/log";
                ((PostRequest) OkGo.post(url)
                        .tag(this)
                        .upJson(params.toString()))
                        .execute(new StringCallback() {
                            // Only success is handled, and StringCallback keeps its own error
                            // handling.
                            @Override
                            public void onSuccess(Response<String> response) {
                            }
                        });
            } else {
                // Nothing is sent when the event is empty.
                FoxBaseLogUtils.vTag(tag, "CODE IS NULL");
            }
        } catch (Exception e) {
            // Exceptions here are printed but not reported to CrashHandler.
            e.printStackTrace();
        }
    }
}
