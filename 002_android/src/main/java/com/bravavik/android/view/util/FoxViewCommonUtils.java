/*
 * Static helpers for the in-app browser: starting page preloading, reading the previous page from
 * a WebView's history, and classifying URLs by substring. A URL containing "preloading=1" is
 * passed to FoxBrowserLayout.preLoadUrl along with the activity id and the layout's current
 * adType. isPreLoadUrl applies the same test without acting on it. Each method first offers the
 * call to PatchProxy and returns the proxy's result when it is supported.
 */
package com.bravavik.android.view.util;

import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.view.FoxBrowserLayout;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class FoxViewCommonUtils {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static void startPreLoad(String mActivityId, String url) {
        if(PatchProxy.proxy(new Object[]{mActivityId,url}, null, changeQuickRedirect, true, 2335, new Class[]{String.class,String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!DeviceInfoUtils.isStringEmpty(url) && url.contains("preloading=1")) {
            FoxBrowserLayout.preLoadUrl(url, mActivityId, FoxBrowserLayout.adType);//预加载
        }
    }

    /**
     * Returns the URL of the entry just before the current one in the back/forward list, which is
     * the page Back would show. It returns "" when the list is empty, when the entry is null, or
     * when any exception is thrown.
     */
    public static String lastUrl(WebView webView) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{webView}, null, changeQuickRedirect, true, 2336, new Class[]{WebView.class}, String.class);
        if(proxy.isSupported) {
            return ((String) proxy.result);
        }
        String url = "";
        try {
            WebBackForwardList copyBackForwardList = webView.copyBackForwardList();
            if (copyBackForwardList != null && copyBackForwardList.getSize() != 0) {
                // With current index 3 this reads entry 2. At index 0 the requested index is -1.
                WebHistoryItem webHistoryItem = copyBackForwardList.getItemAtIndex(copyBackForwardList.getCurrentIndex() - 1);
                if (webHistoryItem != null) {
                    url = webHistoryItem.getUrl();
                }
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * True only for a non-empty URL containing "activity/index". Null or empty input gives false,
     * and an exception is printed and also gives false.
     */
    public static boolean isActivityUrl(String url) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 2337, new Class[]{String.class}, Boolean.TYPE);
            if(proxy.isSupported) {
                return ((boolean) proxy.result);
            }
            boolean result = false;
            try {
                if (!DeviceInfoUtils.isStringEmpty(url)) {
                    result = url.contains("activity/index");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
    }

    /**
     * Follows the same pattern as isActivityUrl, but tests for the preloading=1 flag that
     * startPreLoad also requires.
     */
    public static boolean isPreLoadUrl(String url) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true, 2338, new Class[]{String.class}, Boolean.TYPE);
        if(proxy.isSupported) {
            return ((boolean) proxy.result);
        }
        boolean result = false;
        try {
            if (!DeviceInfoUtils.isStringEmpty(url)) {
                result = url.contains("preloading=1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
