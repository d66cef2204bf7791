package com.bravavik.android.view.util;

import android.text.TextUtils;

public class UrlUtils {
    public static String withHttpPrefix(String url) {
        String newUrl = url;
        // A url already starting with "http", including "https", is left as is. Null and empty
        // values pass through unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            newUrl = "http" + url;
        }
        return newUrl;
    }
}
