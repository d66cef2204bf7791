package com.bravavik.android.base.util;

/**
 * Number conversions that never throw.
 */
public class NumberUtils {

    /**
     * 0 when the text is no whole number.
     */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
