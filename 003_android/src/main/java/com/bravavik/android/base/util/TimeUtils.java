package com.bravavik.android.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date in the given format.
 */
public class TimeUtils {

    public enum TimeFormat {
        ONLY_DAY("yyyy-MM-dd");

        private final String pattern;

        TimeFormat(String pattern) {
            this.pattern = pattern;
        }
    }

    public static String formatDate(TimeFormat format) {
        return new SimpleDateFormat(format.pattern, Locale.getDefault()).format(new Date());
    }
}
