package com.bravavik.android.base.util;

import android.util.Log;

/**
 * The SDK's log lines, under the tag "FoxSDK" unless one is given.
 */
public class FoxBaseLogUtils {
    private static final String TAG = "FoxSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void dTag(String tag, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            sb.append(msg);
        }
        Log.d(tag == null ? TAG : tag, sb.toString());
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void eTag(String tag, String msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void vTag(String tag, String msg) {
        Log.v(tag == null ? TAG : tag, String.valueOf(msg));
    }
}
