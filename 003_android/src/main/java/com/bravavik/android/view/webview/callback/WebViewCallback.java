/*
 * Receives page events forwarded by the WebView clients. Every hook is a no-op by default except
 * shouldOverrideUrlLoading, which subclasses must supply and which decides whether the app handles
 * a navigation.
 */
package com.bravavik.android.view.webview.callback;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public abstract class WebViewCallback {

    public WebViewCallback() {
    }

    public void onPageStarted(WebView webView, String url) {
    }

    public void onReceivedTitle(WebView webView, String title) {
    }

    public void onProgressChanged(WebView webView, int newProgress) {
    }

    public void onPageFinished(WebView webView, String url) {
    }

    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
    }

    @Deprecated
    public boolean shouldOverrideUrl(WebView webView, String url) {
        // CallbackWebViewClient calls this form, so overriding it changes link routing. By default
        // it defers to the abstract method.
        return this.shouldOverrideUrlLoading(webView, url);
    }

    public void onUrlChanged(WebView webView, String url) {
    }

    public abstract boolean shouldOverrideUrlLoading(WebView webView, String url);
}
