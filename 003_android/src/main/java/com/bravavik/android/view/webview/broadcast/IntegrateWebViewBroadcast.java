package com.bravavik.android.view.webview.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.bravavik.android.base.util.crash.CrashHandler;

import org.json.JSONObject;

/**
 * Tells the page of a web view what the integrated downloads report by broadcast:
 * "com.bravavik.limited" (IntegrateH5DownloadManager refused a download, too many at once) calls
 * TAHandler.downloadLimited(url, packageName), "com.bravavik.installed" (DownloadBroadCast saw the
 * app installed) calls TAHandler.appInstalled(url, packageName).
 */
public class IntegrateWebViewBroadcast extends BroadcastReceiver {
    private final WebView webView;

    public IntegrateWebViewBroadcast(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String function;
            if ("com.bravavik.limited".equals(intent.getAction())) {
                function = "downloadLimited";
            } else if ("com.bravavik.installed".equals(intent.getAction())) {
                function = "appInstalled";
            } else {
                return;
            }
            String url = intent.getStringExtra("url");
            String packageName = intent.getStringExtra("packageName");
            webView.loadUrl("javascript:TAHandler." + function + "(" + JSONObject.quote(url == null ? "" : url)
                    + "," + JSONObject.quote(packageName == null ? "" : packageName) + ")");
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }
}
