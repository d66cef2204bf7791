/*
 * Static helpers for WebView pages: one decides who handles a clicked link, and the other two
 * register and later remove the receiver for the app's installed and limited broadcasts on the
 * WebView's context. Each registerBroadcast call needs a matching unregisterBroadcast with the
 * returned receiver before the context goes away.
 */
package com.bravavik.android.view.webview.helper;

import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.bravavik.android.base.util.FoxBaseUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.webview.broadcast.IntegrateWebViewBroadcast;

public class WebViewHelper {

    /**
     * 帮助 WebView 处理链接
     *
     * @param url       链接
     * @param webView   调用这个方法的 WebView
     * @param tryArouse 是否尝试唤起第三方app
     * @return true 处理成功 ，false 处理失败 交由WebView处理
     */
    public static boolean handleUrlLoad(String url, WebView webView, boolean tryArouse) {
        // Returning false for a null link leaves it to the WebView.
        if (url == null)
            return false;
        if (url.startsWith("http:") || url.startsWith("https:")) {
            //Android 8.0 以上交由 WebView 自己加载
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return false;
            } else {
                // Older versions load the link explicitly and return true, so the WebView does not
                // start the same load again.
                if (null != webView) {
                    webView.loadUrl(url);
                }
                return true;
            }
        }

        if (!tryArouse) {
            // Non-web links are reported handled without any action, so with tryArouse false a
            // link such as tel:123 is simply dropped.
            return true;
        }
        //尝试唤起第三方app
        try {
            boolean canOpen = DeviceInfoUtils.openUriIfResolvable(FoxBaseUtils.getApp(), Uri.parse(url));
            if (webView == null) {
                return true;
            }
            // The page learns the outcome through its own global arouseAppSuccess() or
            // arouseAppFail() function. Without a WebView the result is not reported.
            String method = canOpen ? "arouseAppSuccess()" : "arouseAppFail()";
            webView.loadUrl("JavaScript:" + method);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        // Even after a caught exception the link counts as handled, so on this path the WebView
        // never tries to load a non-web scheme.
        return true;

    }


    /**
     * 给webview 注册广播
     * 使用此方法注册广播，一定要在页面销毁的时候调用 unregisterBroadcast() 反注册广播
     *
     * @param webView
     * @return 广播
     */
    public static IntegrateWebViewBroadcast registerBroadcast(@NonNull WebView webView) {
        IntegrateWebViewBroadcast broadcast = new IntegrateWebViewBroadcast(webView);
        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction("com.bravavik.limited");
        appFilter.addAction("com.bravavik.installed");
        // From Android 14 a receiver of the app's own broadcasts must say it is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            webView.getContext().registerReceiver(broadcast, appFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            webView.getContext().registerReceiver(broadcast, appFilter);
        }
        return broadcast;
    }


    public static void unregisterBroadcast(@NonNull WebView webView, IntegrateWebViewBroadcast broadcast) {
        if (broadcast != null) {
            // Unregistering a receiver that is no longer registered, for example by calling this
            // twice, makes the context throw IllegalArgumentException.
            webView.getContext().unregisterReceiver(broadcast);
        }
    }

}
