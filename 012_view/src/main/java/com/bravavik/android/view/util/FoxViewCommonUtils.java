/*
 * Static helpers for browser views: one triggers a preload through FoxBrowserLayout when a flag
 * string carries the preloading marker, the other reads a WebView's back/forward history to find
 * the previous entry's URL.
 */
package com.bravavik.android.view.util;

import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.android.view.FoxBrowserLayout;

public class FoxViewCommonUtils {

    public static void startPreLoad(String url, String flag) {
        if (!FoxBaseCommonUtils.isEmpty(flag) && flag.contains("preloading=1")) {
            // The flag string itself, not url, is what gets preloaded.
            FoxBrowserLayout.preLoadUrl(flag);
        }
    }

    // Returns the URL of the history entry before the current one, or "" if there is none.
    public static String lastUrl(WebView webView) {
        String url = "";
        try {
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            if (mWebBackForwardList == null || mWebBackForwardList.getSize() == 0) {
                return url;
            }
            // When the current entry is the first, the index is -1, so a null item or an exception
            // caught below leaves url as "".
            WebHistoryItem item = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1);
            if (item != null) {
                url = item.getUrl();
            }

        } catch (Exception e) {
        }
        return url;
    }

}
