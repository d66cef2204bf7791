/*
 * Supplies a process-wide Context: getContext returns the cached application when it is set, and
 * otherwise asks ActivityThread by reflection for the current Application. Both methods first pass
 * through a Robust patch hook that can replace their result.
 */
package com.bravavik.android.base;

import android.app.Application;
import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.lang.reflect.Method;

public class AppContext {

    public static String tag = "";

    private static Application application;

    public static Context getContext() {
        // If the Robust patch in changeQuickRedirect handles this call, its result is returned and
        // the body below is skipped.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, null, changeQuickRedirect, true, 2, new Class[]{}, Context.class);
        if (proxyResult.isSupported) {
            return (Context) proxyResult.result;
        }
        if (application != null) {
            return application;
        }

        // The lookup result is not stored in application, so each call made while it is null
        // repeats the reflection.
        return findApplication();
    }

    // 通过反射 ActivityThread 获取当前 Application
    private static Application findApplication() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, null, changeQuickRedirect, true, 3, new Class[]{}, Application.class);
        if (proxyResult.isSupported) {
            return (Application) proxyResult.result;
        }
        try {
            // currentActivityThread is a hidden static method. The second lookup uses its return
            // type, so the ActivityThread class is resolved only once.
            Method method = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread", new Class[0]);
            Object currentActivityThread = method.invoke(null, new Object[0]);
            Method method2 = method.getReturnType().getMethod("getApplication", new Class[0]);
            return (Application) method2.invoke(currentActivityThread, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Any reflection failure is printed and yields null, so callers of getContext can receive
        // null.
        return null;
    }


    public static ChangeQuickRedirect changeQuickRedirect;
}
