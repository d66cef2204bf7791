package com.bravavik.android.base.util;

import android.net.Uri;

/**
 * The promoted site of a landing page, as the WeChat-follow logs send it (promote_url): the
 * scheme and host of the page's url, e.g. "https://a.example" for "https://a.example/p?id=1".
 */
public class PromoteUrlUtils {

    /** "" when the url is empty or has no host. */
    public static String getPromoteUrl(String url) {
        if (DeviceInfoUtils.isStringEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (DeviceInfoUtils.isStringEmpty(uri.getHost())) {
            return "";
        }
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }
}
