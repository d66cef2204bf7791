/*
 * Stores the Application for getContext and starts the base SDK through a.a. The overload that
 * takes credentials also writes them into the package's meta-data bundle and rolls the daily
 * exposure records forward before that start. getContext falls back to reading the application
 * from the framework by reflection when init has not stored one.
 */
package com.bravavik.android.view.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bravavik.android.base.a;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.i;
import com.bravavik.android.view.webview.FoxBaseSdkWebView;

/**
 * @Description: 初始化SDK方法
 */

public class FoxSDK {
    public static FoxBaseSdkWebView mPreweb;
    private static Application mApplication;

    /**
     * app初始化时调用此方法
     *
     * @param appliction
     */

    public static void init(Application appliction) {
        // Stored before the try, so getContext can return this application even if the base init
        // throws.
        FoxSDK.mApplication = appliction;
        try {
            a.a(appliction, "", 0, "");
        } catch (Exception e) {
            com.bravavik.android.base.util.crash.a.a(e);
            e.printStackTrace();
        }

    }

    /**
     * app初始化时调用此方法
     *
     * @param appliction
     * @param appKey
     * @param appSecret
     */
    public static void init(Application appliction, @NonNull String appKey, @NonNull String appSecret) {
        FoxSDK.mApplication = appliction;
        try {
            PackageManager pm = appliction.getPackageManager();
            // Key and secret are written into the meta-data bundle of this ApplicationInfo object,
            // which is then handed to the base init. If the app declares no meta-data, an empty
            // bundle is created for them.
            ApplicationInfo info = pm.getApplicationInfo(appliction.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                if (info.metaData == null) {
                    info.metaData = new Bundle();
                }
                info.metaData.putString("TUIA_APPKEY", appKey);
                info.metaData.putString("TUIA_APPSECRET", appSecret);
            }
            // Only the credential overload updates the local exposure records. Its exceptions are
            // only printed, while the plain init also hands them to the crash reporter.
            initLocalRecord();
            a.a(appliction, "", 0, "", info);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each of the two records is checked on its own against the date string from i.a. A missing
     * stored date defaults to that same string, so a first run changes nothing. Example: a stored
     * dobber date from an earlier day differs, so that date is overwritten and its count is set to
     * 1, while an up-to-date text-link record is left alone.
     */
    private static void initLocalRecord() {
        String today = i.a(i.a.ONLY_DAY);
        String dobber_date = FoxBaseSPUtils.getInstance().getString("dobber_exposure_date", today);
        String text_link_date = FoxBaseSPUtils.getInstance().getString("text_link_exposure_date", today);
        if (!today.equals(dobber_date)) {
            FoxBaseSPUtils.getInstance().setString("dobber_exposure_date", today);
            FoxBaseSPUtils.getInstance().setInt("dobber_exposure_count", 1);
        }

        if (!today.equals(text_link_date)) {
            FoxBaseSPUtils.getInstance().setString("text_link_exposure_date", today);
            FoxBaseSPUtils.getInstance().setInt("text_link_exposure_count", 1);
        }


    }

    /**
     * Returns null only when init was never called and the reflective lookup also fails.
     */
    public static Context getContext() {
        if (mApplication != null) {
            return mApplication;
        }
        return getApplicationByReflect();
    }

    /**
     * 采集用户授权
     *
     * @param ifAuth
     */
    public static void userEmpower(boolean ifAuth) {
        a.a(ifAuth);
    }

    /**
     * Always throws, so any call ends the calling code with this exception unless it is caught.
     */
    public static void testCrash() {
        throw new IllegalStateException("this is a test");
    }

    /**
     * Fixed to false whatever the build.
     */
    public static boolean isDebug() {
          return false;
    }

    /**
     * currentActivityThread is static, so it is invoked with a null receiver. getApplication is
     * then called on the instance it returns. Any reflective failure is reported and gives null.
     */
    private static Application getApplicationByReflect() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            return (Application) app;
        } catch (Exception e) {
            com.bravavik.android.base.util.crash.a.a(e);
            e.printStackTrace();
        }
        return null;
    }
}
