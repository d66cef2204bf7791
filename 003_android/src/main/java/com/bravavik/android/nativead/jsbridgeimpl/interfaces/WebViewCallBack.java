package com.bravavik.android.nativead.jsbridgeimpl.interfaces;

import android.webkit.WebView;

/**
 * What an Ad's web view client reports: a page of the web view of type webViewType has finished
 * (or failed) loading, or that web view is to be closed.
 */
public interface WebViewCallBack {

    void close(int webViewType);

    void onPageFinished(WebView view, int webViewType);
}
