package com.bravavik.android.base.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.bravavik.android.base.FoxBaseSdk;

/**
 * The application the SDK runs in, and the main thread.
 */
public class FoxBaseUtils {
    private static Application sApplication;

    public static void init(Application app) {
        sApplication = app;
    }

    /**
     * The application given to init, else the one the SDK was started with.
     */
    public static Application getApp() {
        if (sApplication != null) {
            return sApplication;
        }
        return (Application) FoxBaseSdk.getContext();
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
