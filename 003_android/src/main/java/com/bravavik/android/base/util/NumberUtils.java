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

    /**
     * Pixels to dp at the screen's density, rounded: 1080 px at density 3.0 gives 360.
     */
    public static int px2dp(float px) {
        return (int) (px / ScreenUtils.getDensity() + 0.5f);
    }
}
