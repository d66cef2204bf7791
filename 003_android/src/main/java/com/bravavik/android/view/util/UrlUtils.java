package com.bravavik.android.view.util;

import android.text.TextUtils;

public class UrlUtils {
    public static String withHttpPrefix(String url) {
        String newUrl = url;
        // A url already starting with "http", including "https", is left as is; one starting with
        // "//" takes "http:", any other "http://". Null and empty values pass through unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            newUrl = url.startsWith("//") ? "http:" + url : "http://" + url;
        }
        return newUrl;
    }
}
