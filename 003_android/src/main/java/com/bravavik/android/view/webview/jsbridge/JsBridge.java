/*
 * Exposes download and app-launch actions to page JavaScript and relays them to the shared
 * IntegrateH5DownloadManager. Creating an instance immediately registers the WebView's broadcast
 * receiver, so the owner must call unregisterBroadcast once the page is torn down. Actions that
 * change state are posted to the UI thread of the Activity passed in, while the two query methods
 * answer synchronously on the calling thread.
 */
package com.bravavik.android.view.webview.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bravavik.android.base.download.IntegrateH5DownloadManager;
import com.bravavik.android.view.webview.broadcast.IntegrateWebViewBroadcast;
import com.bravavik.android.view.webview.helper.WebViewHelper;

public class JsBridge {
    /**
     * Must be an Activity, since each posting method casts it. A null context makes those methods
     * return silently, without any reply to the page.
     */
    private final Context context;
    private final WebView webView;
    /**
     * Holds the receiver returned at construction, so unregisterBroadcast removes exactly that
     * instance.
     */
    private IntegrateWebViewBroadcast broadcast;

    public JsBridge(Context context, final WebView webView) {
        this.webView = webView;
        this.context = context;
        registerBroadcast();
    }

    private void registerBroadcast() {
        broadcast = WebViewHelper.registerBroadcast(webView);
    }

    public void unregisterBroadcast() {
        WebViewHelper.unregisterBroadcast(webView, broadcast);
    }


    @JavascriptInterface
    public void defaultDownload(final String url, final String actionText, final String title, final String apiInfo) {
        if (context == null) {
            return;
        }
        //切换到 UI 线程执行
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().defaultDownload(url, actionText, title, apiInfo);
            }
        });
    }

    @JavascriptInterface
    public void backgroundDownload(String url, String actionText, String title) {
        if (context == null) {
            return;
        }
        //切换到 UI 线程执行
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().backgroundDownload(url, actionText, title);
            }
        });
    }

    @JavascriptInterface
    public void cancel(final String url, final String actionText, final String title) {
        if (context == null) {
            return;
        }
        //切换到 UI 线程执行
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().cancel(url, actionText, title);
            }
        });
    }

    @JavascriptInterface
    public int getProgress(String url, String actionText, String title) {
        // Runs directly on the bridge thread so the value can be returned to JavaScript. The (int)
        // cast drops any fractional part of the manager's progress.
        return (int) IntegrateH5DownloadManager.getInstance().getProgress(url, actionText, title);
    }

    @JavascriptInterface
    public void installApp(final String url, final String actionText, final String title, final String apkPath) {
        if (context == null) {
            return;
        }
        //切换到 UI 线程执行
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fixed 0 is passed through as the manager's fourth argument, and openApp
                // passes 0 in the same way.
                IntegrateH5DownloadManager.getInstance().installApp(url, actionText, title, 0, apkPath);
            }
        });
    }

    @JavascriptInterface
    public int getDownloadStatus(String url, String actionText, String title) {
        // Like getProgress, this is answered synchronously on the bridge thread rather than
        // posted, so the page receives the status as the call's return value.
        return IntegrateH5DownloadManager.getInstance().getDownloadStatus(url, actionText, title);
    }

    @JavascriptInterface
    public void setShowNotification(final String url, final String actionText, final String title, final boolean show, final String notificationTitle) {
        if (context == null) {
            return;
        }
        //切换到 UI 线程执行
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().setShowNotification(url, actionText, title, show, notificationTitle);
            }
        });
    }

    @JavascriptInterface
    public void openApp(final String url, final String actionText, final String title, final String apiInfo) {
        if (context == null) {
            return;
        }
        //切换到 UI 线程执行
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntegrateH5DownloadManager.getInstance().openApp(url, actionText, title, 0, apiInfo);
            }
        });
    }
}
