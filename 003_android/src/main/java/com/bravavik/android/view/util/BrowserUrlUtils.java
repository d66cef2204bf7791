/*
 * Static helpers for links shown in the browser view: one hands URLs flagged for preloading to
 * FoxBrowserLayout, two classify URLs by substring, and one sends an operation log built from an
 * activity URL and a jump URL. Each helper reports its exceptions to CrashHandler instead of
 * throwing.
 */
package com.bravavik.android.view.util;

import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.FoxBrowserLayout;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BrowserUrlUtils {
    
    public static void preloadUrl(String slotId, String url, int adType) {
        // Only a non-empty URL that carries "preloading=1" is preloaded; any other URL is ignored
        // without notice.
        if (!DeviceInfoUtils.isStringEmpty(url) && isPreloadUrl(url)) {
            FoxBrowserLayout.preLoadUrl(url, slotId, adType);
        }
    }

    public static boolean isActivityUrl(String url) {
        boolean isActivityUrl = false;
        try {
            if (!DeviceInfoUtils.isStringEmpty(url)) {
                String decodeUrl = url;
                try {
                    // Decoding comes first so an encoded link such as "activity%2Findex%3Fid%3D1"
                    // still matches as "activity/index?id=1"; if decoding fails, the raw URL is
                    // tested.
                    decodeUrl = URLDecoder.decode(url, "UTF-8");
                } catch (Exception e) {
                    CrashHandler.reportCachedError(e);
                }
                isActivityUrl = decodeUrl.contains("activity/index?");
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return isActivityUrl;
    }

    public static boolean isPreloadUrl(String url) {
        boolean preloading = false;
        try {
            if (!DeviceInfoUtils.isStringEmpty(url)) {
                // Unlike isActivityUrl, this checks the raw string without decoding, so an encoded
                // "preloading%3D1" does not count.
                preloading = url.contains("preloading=1");
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        return preloading;
    }
    
    public static void sendOperateReport(String activityUrl, String jumpUrl) {
        try {
            String actId = DeviceInfoUtils.getUrlParam(activityUrl, "actId");
            String actMd = DeviceInfoUtils.getUrlParam(activityUrl, "actMd");
            String decodeUrl = URLDecoder.decode(jumpUrl, "UTF-8");
            // Keeps the query from the "?" onward; a jump URL without "?" makes indexOf return -1,
            // so substring throws and nothing is sent.
            decodeUrl = decodeUrl.substring(decodeUrl.indexOf("?"), decodeUrl.length());
            Map<String, String> param = new HashMap<String, String>();
            param.put("operateType", "4");
            // The activity ids are added only when the jump query does not already mention them,
            // using a plain substring test.
            if (!decodeUrl.contains("actId")) {
                param.put("actId", actId);
            }
            if (!decodeUrl.contains("actMd")) {
                param.put("actMd", actMd);
            }
            StatsLogger.ofType(0).sendGetLog(param, decodeUrl);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }
}
