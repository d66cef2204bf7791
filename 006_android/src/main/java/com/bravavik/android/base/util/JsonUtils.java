/*
 * Wraps one shared Gson instance, created once when the class loads, to turn objects into JSON and
 * JSON back into instances of a given class. Any exception in either direction is swallowed and
 * comes back as null.
 */
package com.bravavik.android.base.util;

import com.google.gson.Gson;

/**
 *
 * 统一使用gson此工具类
 *
 */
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
     * 转成bean
     */
    public static <T> T fromJson(String gsonString, Class<T> clazz) {
        // Text that StringUtils.isEmpty accepts returns null before Gson is reached.
        if (StringUtils.isEmpty(gsonString)) {
            return null;
        }
        T t = null;
        try {
            if (gson != null) {
                t = gson.fromJson(gsonString, clazz);
            }
        } catch (Exception e) {
        }
        return t;
    }

}
