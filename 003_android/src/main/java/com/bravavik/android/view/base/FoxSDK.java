/*
 * Static entry point that records the Application, writes the app key and secret into the app's
 * meta-data for FoxBaseSdk, resets per-day exposure counters and offers a process-wide Context.
 * getContext also works before either init, by falling back to reflection on ActivityThread.
 */
package com.bravavik.android.view.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.TimeUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.webview.FoxBaseSdkWebView;

public class FoxSDK {
    public static FoxBaseSdkWebView mPreweb;
    /**
     * Set by either init and returned by getContext; until it is set, getContext uses reflection.
     */
    private static Application mApplication;


    /**
     * SDK初始化，用于某些条件下没有传入fox appKey的情况
     */
    public static void init(final Application application) {
        mApplication = application;
        try {
            // Used when no key and secret are supplied; exceptions are reported and printed
            // instead of thrown.
            FoxBaseSdk.init(application, "", 0, "");
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * SDK初始化，传入fox appKey的初始化方式
     */
    public static void init(final Application application, @NonNull String appKey, @NonNull String appSecret) {
        mApplication = application;
        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be filled; a missing bundle is replaced with
            // an empty one so the key and secret can still be stored.
            applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo && null == applicationInfo.metaData) {
                applicationInfo.metaData = new Bundle();
            }
            if (null != applicationInfo && null != applicationInfo.metaData) {
                applicationInfo.metaData.putString("TUIA_APPKEY", appKey);
                applicationInfo.metaData.putString("TUIA_APPSECRET", appSecret);
            }
            // Counters are reset before FoxBaseSdk starts; exceptions from here on are only
            // printed and not rethrown.
            initLocalRecord();
            FoxBaseSdk.initWithAppInfo(mApplication, "", 0, "", applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the daily exposure counters of two ad types independently: when the stored date
     * differs from today's day-granular date, today is stored and the count set to 1; on the same
     * day nothing changes. A first run finds the default stored value, which differs from today,
     * and so resets both.
     */
    private static void initLocalRecord() {
        String currentDate = TimeUtils.formatDate(TimeUtils.TimeFormat.ONLY_DAY);
        String dobExposureDate = FoxBaseSPUtils.getInstance().getString("dobber_exposure_date", "");
        String textExposureDate = FoxBaseSPUtils.getInstance().getString("text_link_exposure_date", "");
        if (!currentDate.equals(dobExposureDate)) {
            FoxBaseSPUtils.getInstance().setString("dobber_exposure_date", currentDate);
            FoxBaseSPUtils.getInstance().setInt("dobber_exposure_count", 1);
        }
        if (!currentDate.equals(textExposureDate)) {
            FoxBaseSPUtils.getInstance().setString("text_link_exposure_date", currentDate);
            FoxBaseSPUtils.getInstance().setInt("text_link_exposure_count", 1);
        }
    }

    /**
     * Returns null only if no init has run and the reflective lookup fails.
     */
    public static Context getContext() {
        if (null != mApplication) {
            return mApplication;
        }
        return getApplicationByReflect();
    }

    /**
     * 设置用户授权状态
     */
    public static void userEmpower(boolean userEmpower) {
        FoxBaseSdk.updateUserEmpower(userEmpower);
    }

    /**
     * 测试异常分析
     */
    public static void testCrash() {
        throw new IllegalStateException("this is a test");
    }

    /**
     * Fixed to false.
     */
    public static boolean isDebug() {
        return false;
    }

    private static Application getApplicationByReflect() {
        try {
            // ActivityThread is a hidden framework class, so it is reached by reflection:
            // currentActivityThread() is static, hence invoke(null), and getApplication() is then
            // called on the returned thread object.
            @SuppressLint("PrivateApi") Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            return (Application) app;
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return null;
    }
}
