/*
 * Keeps the app key and secret in static fields, filled by init from FoxBaseCommonUtils or
 * replaced through the setters; each getter returns null until one of these has run.
 */
package com.bravavik.android.nativead;

import android.app.Application;

import com.bravavik.tm.base.util.FoxBaseCommonUtils;

public class TuiaAdConfig {
    private static String appKey;
    private static String appSecret;

    public static boolean init(Application application) {
        appKey = FoxBaseCommonUtils.getAppKey();
        appSecret = FoxBaseCommonUtils.getAppSecret();
        return true;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        TuiaAdConfig.appKey = appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static void setAppSecret(String appSecret) {
        TuiaAdConfig.appSecret = appSecret;
    }
}
