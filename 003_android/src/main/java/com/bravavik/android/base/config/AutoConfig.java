package com.bravavik.android.base.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bravavik.android.base.FoxBaseSdk;

/**
 * The hosts of the ad service. They are settings of the host app: meta-data in its manifest,
 * FOX_CONFIG_HOST (the service), FOX_CONFIG_HOST_ACTIVITY (the activity pages; the service host
 * when absent) and FOX_CONFIG_HOST_KEY (the Base64 RSA public key of the crash report).
 */
public class AutoConfig {

    /**
     * A setting of the host app's manifest meta-data; the ApplicationInfo the SDK was given at init
     * (which can carry the app key and secret) wins over the package manager's.
     */
    public static String getMetaData(String name) {
        try {
            ApplicationInfo info = FoxBaseSdk.getApplicationInfo();
            if (info == null || info.metaData == null) {
                Context context = FoxBaseSdk.getContext();
                info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
            if (info != null && info.metaData != null) {
                Object value = info.metaData.get(name);
                return value == null ? "" : String.valueOf(value);
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getConfigHost() {
        return getMetaData("FOX_CONFIG_HOST");
    }

    public static String getConfigHostActivity() {
        String host = getMetaData("FOX_CONFIG_HOST_ACTIVITY");
        return host.isEmpty() ? getConfigHost() : host;
    }

    public static String getConfigHostKey() {
        return getMetaData("FOX_CONFIG_HOST_KEY");
    }

    /**
     * 广告请求接口
     */
    public static String getConfigHostUrl() {
        return getConfigHost() + "/index/sdk/serving";
    }

    public static String getConfigHostComm() {
        return getConfigHostActivity() + "/native/nativeApi?sdkVersionName=%s&sdkVersionCode=%s&returnScene=0&appKey=%s&adslotId=%s&userId=%s&device_id=%s&useLoading=%s&isEmbed=%s&isNewApi=1";
    }

    public static String getConfigHostMore() {
        return getConfigHostActivity() + "/native/nativeApi?sdkVersionName=%s&sdkVersionCode=%s&returnScene=2&appKey=%s&adslotId=%s&userId=%s&device_id=%s&useLoading=%s&isEmbed=%s";
    }

    public static String getConfigHostOldComm() {
        return getConfigHost() + "/index/activity?sdkVersionName=%s&sdkVersionCode=%s&returnScene=0&appKey=%s&adslotId=%s&userId=%s&device_id=%s&useLoading=%s";
    }

    public static String getConfigHostOldMore() {
        return getConfigHost() + "/index/activity?sdkVersionName=%s&sdkVersionCode=%s&returnScene=2&appKey=%s&adslotId=%s&userId=%s&device_id=%s&useLoading=%s";
    }
}
