/*
 * Gson wrapper that converts objects to JSON and back with one shared Gson instance created when
 * the class loads; parse failures are reported and return null instead of throwing.
 */
package com.bravavik.android.view.util;

import com.google.gson.Gson;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.crash.CrashHandler;

public class JsonUtils {
    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    public static String toJson(Object o) {
        String gsonString = null;
        if (gson != null) {
            gsonString = gson.toJson(o);
        }
        return gsonString;
    }

    public static <T> T fromJson(String gsonString, Class<T> cls) {
        // Null or empty input returns null without parsing, the same null that malformed JSON
        // gives.
        if (DeviceInfoUtils.isStringEmpty(gsonString)) {
            return null;
        }
        T t = null;
        try {
            if (gson != null) {
                t = gson.fromJson(gsonString, cls);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
        return t;
    }
}
