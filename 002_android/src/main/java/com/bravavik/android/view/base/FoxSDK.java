/*
 * Holds the process-wide Application for the ad SDK and forwards setup and user-consent calls to
 * FoxBaseSDK. Until init runs, getContext falls back to reading the current Application from
 * android.app.ActivityThread through reflection. The key-based init writes the app key and secret
 * into the application's meta-data Bundle, resets the per-day exposure counters, then hands that
 * ApplicationInfo to FoxBaseSDK. Every method but isDebug first asks the Robust PatchProxy whether
 * a patch replaces it and returns early if so.
 */
package com.bravavik.android.view.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bravavik.tm.base.FoxBaseSDK;
import com.bravavik.tm.base.util.FoxBaseDateUtils;
import com.bravavik.tm.base.util.FoxBaseSPUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class FoxSDK {
    /**
     * When a Robust patch is loaded, this redirect lets PatchProxy run the patched body;
     * isSupported then tells the method to return the patched result early.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Stored by either init overload and returned by getContext; null until one of them runs.
     */
    private static Application mApplication;

    /**
     * SDK初始化
     */
    public static void init(Application application) {
        if (PatchProxy.proxy(new Object[]{application}, null, changeQuickRedirect, true, 860, new Class[]{Application.class}, Void.TYPE).isSupported) {
            return;
        }
        mApplication = application;
        // Unlike the three-argument overload, this one passes no ApplicationInfo and does not
        // reset the daily exposure records.
        FoxBaseSDK.init(application, "", 0, "");
    }

    public static void init(Application application, @NonNull String key, @NonNull String seKey) {
        if (PatchProxy.proxy(new Object[]{application, key, seKey}, null, changeQuickRedirect, true, 861, new Class[]{Application.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        mApplication = application;
        // Stays null if the package lookup fails; the key and secret are then not stored, and null
        // is passed on to FoxBaseSDK.
        ApplicationInfo appInfo = null;
        try {
            appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // metaData is null when the manifest declares no meta-data, so an empty Bundle is
            // created before the key and secret are written.
            if (null != appInfo) {
                if (null == appInfo.metaData) {
                    appInfo.metaData = new Bundle();
                }
                // Writes into the metaData of this ApplicationInfo object, the same object handed
                // to FoxBaseSDK.init below.
                appInfo.metaData.putString("TUIA_APPKEY", key);
                appInfo.metaData.putString("TUIA_APPSECRET", seKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before FoxBaseSDK.init, so the exposure dates and counts are checked on every start
        // through this overload.
        initLocalRecord();
        FoxBaseSDK.init(application, "", 0, "", appInfo);
    }

    /**
     * 本地记录信息初始化
     */
    private static void initLocalRecord() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 862, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String nowDate = FoxBaseDateUtils.getNowDate(FoxBaseDateUtils.DatePattern.ONLY_DAY);
        // Defaulting the stored dates to today means a first run with nothing stored counts as the
        // same day and writes nothing.
        String dobberDate = FoxBaseSPUtils.getInstance().getString("dobber_exposure_date", nowDate);
        String textLinkDate = FoxBaseSPUtils.getInstance().getString("text_link_exposure_date", nowDate);
        // Example: the stored date is the previous day, so it differs from today; the date becomes
        // today and the count is set to 1.
        if (!nowDate.equals(dobberDate)) {
            FoxBaseSPUtils.getInstance().setString("dobber_exposure_date", nowDate);
            FoxBaseSPUtils.getInstance().setInt("dobber_exposure_count", 1);
        }
        if (!nowDate.equals(textLinkDate)) {
            FoxBaseSPUtils.getInstance().setString("text_link_exposure_date", nowDate);
            FoxBaseSPUtils.getInstance().setInt("text_link_exposure_count", 1);
        }
    }

    /**
     * sdk上下文信息
     */
    public static Context getContext() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 863, new Class[0], Context.class);
        if (proxy.isSupported) {
            return (Context) proxy.result;
        }
        // Prefers the Application saved by init and uses reflection only when init has not run.
        if (null != mApplication) {
            return mApplication;
        }
        return getApplicationByReflect();
    }

    /**
     * APP授权
     *
     * @param isEmpower 是否同意
     *            设置为true时，表示APP已经授权SDK获取设备信息、状态等数据，
     *            设置为false时，表示APP没有授权SDK相关权限
     */
    public static void userEmpower(boolean isEmpower) {
        if (PatchProxy.proxy(new Object[]{new Byte(isEmpower ? (byte) 1 : 0)}, null, changeQuickRedirect, true, 864, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        FoxBaseSDK.userEmpower(isEmpower);
    }

    public static void testCrash() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 865, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Always throws an IllegalStateException unless a patch replaces the method.
        throw new IllegalStateException("this is a test");
    }

    /**
     * sdk debug配置
     */
    public static boolean isDebug() {
        // Returns a constant false; no state changes it.
        return false;
    }

    private static Application getApplicationByReflect() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 866, new Class[0], Application.class);
        if (proxy.isSupported) {
            return (Application) proxy.result;
        }
        try {
                // currentActivityThread() is static, so invoke gets a null target;
                // getApplication() on the result returns the running Application.
                Class<?> cls = Class.forName("android.app.ActivityThread");
                Object invoke = cls.getMethod("currentActivityThread", new Class[0]).invoke(null, new Object[0]);
                return (Application) cls.getMethod("getApplication", new Class[0]).invoke(invoke, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
