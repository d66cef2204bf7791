/*
 * Logs page loading events and forwards them to an optional WebViewCallback, and routes link
 * clicks through that callback's shouldOverrideUrl. Every SSL certificate error cancels the load.
 */
package com.bravavik.android.view.webview.webviewclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.webview.callback.WebViewCallback;

public class CallbackWebViewClient extends WebViewClient {

    private final WebViewCallback callback;

    public CallbackWebViewClient(WebViewCallback callback) {
        this.callback = callback;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        FoxBaseLogUtils.d("shouldOverrideUrlLoading url:" + url);
        try {
            if (callback != null) {
                // onUrlChanged is reported for each navigation, even one with a null URL, before
                // any routing decision.
                callback.onUrlChanged(view, url);
            }

            if (url == null) {
                return false;
            }

            // The base WebViewClient returns false here, so in practice the decision falls through
            // to the callback.
            if (super.shouldOverrideUrlLoading(view, url)) {
                return true;
            }

            if (callback != null) {
                return callback.shouldOverrideUrl(view, url);
            }

            // Reached only when there is no callback, in which case the WebView loads the URL
            // itself.
            return super.shouldOverrideUrlLoading(view, url);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
            // Returning true after a failure cancels that navigation rather than letting the
            // WebView load it.
            return true;
        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        FoxBaseLogUtils.d("onPageStarted url:" + url);
        if (callback != null) {
            callback.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        FoxBaseLogUtils.d("onPageFinished url:" + url);
        if (callback != null) {
            callback.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // Only this request-based overload is overridden, and the platform delivers it from
        // Android 6.0 on, so on older versions errors never reach the callback.
        FoxBaseLogUtils.d("onReceivedError:" + error.toString());
        if (callback != null) {
            callback.onReceivedError(webView, request, error);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Cancelling aborts the load without telling the callback, so a page with an invalid
        // certificate simply fails to load.
        handler.cancel();
    }

}
