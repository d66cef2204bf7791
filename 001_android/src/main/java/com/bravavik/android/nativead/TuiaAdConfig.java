/*
 * Holds the ad app key and secret in static fields. init copies both from DeviceInfoUtils and
 * returns true, unless a patch supplies the result. The setters overwrite either value later, and
 * both getters return null until init or a setter has run.
 */
package com.bravavik.android.nativead;

import android.app.Application;

import com.bravavik.android.base.util.DeviceInfoUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Description :app 初始化
 */
public class TuiaAdConfig {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static String appKey;
    private static String appSecret;

    public static boolean init(Application application){
        // The application argument is only passed on to PatchProxy; the body does not use it.
        PatchProxyResult patch = PatchProxy.proxy(new Object[]{application}, null, changeQuickRedirect, true, 1751, new Class[]{Application.class}, boolean.class);
        if (patch.isSupported) {
            return (Boolean) patch.result;
        }

        appKey = DeviceInfoUtils.getAppKey();
        appSecret = DeviceInfoUtils.getAppSecret();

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
