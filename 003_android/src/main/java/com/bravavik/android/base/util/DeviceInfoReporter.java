package com.bravavik.android.base.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.FoxBaseUrl;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.util.crash.CrashHandler;

import org.json.JSONObject;


/**
 * The device-info collector: reports the device's fields to the collect endpoint, once or every
 * report interval. A field named in FoxBaseSdk.shieldFields (the privacy list of the remote
 * config, less what the user allowed) is left out.
 */
public class DeviceInfoReporter {
    private final Context context;
    private String appKey;
    private String appSecret;
    private int collectType;
    private String appId;
    private int reportInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            report();
            handler.postDelayed(this, reportInterval * 1000L);
        }
    };

    /**
     * @param appKey         null for the app key of the manifest
     * @param appSecret      null for the app secret of the manifest
     * @param reportInterval seconds between two reports
     */
    public DeviceInfoReporter(Context context, String appKey, String appSecret, int collectType, String appId, int reportInterval) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.collectType = collectType;
        this.appId = appId;
        this.reportInterval = reportInterval;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    /**
     * Reports every report interval, the first time at once or after one interval.
     */
    public void schedule(boolean now) {
        handler.removeCallbacks(periodic);
        if (reportInterval > 0) {
            handler.postDelayed(periodic, now ? 0 : reportInterval * 1000L);
        }
    }

    /**
     * Reports once, now.
     */
    public void start() {
        report();
    }

    private void report() {
        try {
            String key = DeviceInfoUtils.isStringEmpty(appKey) ? DeviceInfoUtils.getAppKey() : appKey;
            String secret = DeviceInfoUtils.isStringEmpty(appSecret) ? DeviceInfoUtils.getAppSecret() : appSecret;
            if (DeviceInfoUtils.isStringEmpty(key) || DeviceInfoUtils.isStringEmpty(secret)) {
                return;
            }
            JSONObject data = new JSONObject();
            putField(data, "imei", DeviceInfoUtils.getImei());
            putField(data, "androidId", DeviceInfoUtils.getAndroidId());
            putField(data, "oaid", FoxBaseSPUtils.getInstance().getString("tuia_sdk_app_oaid", ""));
            putField(data, "phoneBrand", Build.MANUFACTURER);
            putField(data, "phoneModel", DeviceInfoUtils.getPhoneModel());
            putField(data, "osVersion", DeviceInfoUtils.getOsVersion());
            putField(data, "netType", DeviceInfoUtils.getNetworkType() + "");
            putField(data, "userAgent", DeviceInfoUtils.getUserAgent());
            putField(data, "packageName", context.getPackageName());
            putField(data, "appName", DeviceInfoUtils.getAppName());

            long timestamp = System.currentTimeMillis();
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            String md = data.toString();
            JSONObject body = new JSONObject();
            body.put("appKey", key);
            body.put("appId", appId);
            body.put("collectType", collectType);
            body.put("tcid", DeviceInfoUtils.getTcid());
            body.put("timestamp", timestamp);
            body.put("nonce", nonce);
            body.put("md", md);
            body.put("signature", DeviceInfoUtils.sha1Hex("appSecret=" + secret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp));
            OkGo.<String>post(FoxBaseUrl.BASE_SDK_REPORTCOLLECT).upJson(body).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

    private static void putField(JSONObject data, String name, String value) throws Exception {
        String shield = FoxBaseSdk.shieldFields;
        if (shield != null && ("," + shield + ",").contains("," + name + ",")) {
            return;
        }
        data.put(name, value == null ? "" : value);
    }
}
