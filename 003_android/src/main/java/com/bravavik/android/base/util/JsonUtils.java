/*
 * Converts objects to JSON and back through one Gson instance created when the class loads. Both
 * directions return null instead of throwing when conversion fails. fromJson also returns null for
 * input that DeviceInfoUtils.isStringEmpty treats as empty, and only fromJson reports its failures
 * to CrashHandler.
 */
package com.bravavik.android.base.util;

import com.google.gson.Gson;
import com.bravavik.android.base.util.crash.CrashHandler;

public class JsonUtils {

    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    /**
     * 转成json
     */
    public static String toJson(Object object) {
        // Stays null if Gson throws, because the exception is swallowed without reporting.
        String gsonString = null;
        try {
            if (gson != null) {
                gsonString = gson.toJson(object);
            }
        } catch (Exception e) {

        }

        return gsonString;
    }

    /**
     * 转换成对象
     */
    public static <T> T fromJson(String gsonString, Class<T> cls) {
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
            return null;
        }

        return t;
    }
}
