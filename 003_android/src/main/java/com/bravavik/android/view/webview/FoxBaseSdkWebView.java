/*
 * A WebView subclass that, in every constructor, applies shared settings, an overlay scrollbar
 * style and a download listener, and that accepts page callbacks only through one WebViewCallback.
 * setFoxWebViewClientAndChromeClient wraps that callback in both a chrome client and a view
 * client. It calls the superclass setters directly because this class overrides the public setters
 * to do nothing. release detaches the view from its parent and destroys it.
 */
package com.bravavik.android.view.webview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavik.android.base.download.IntegrateH5DownloadManager;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.webview.callback.WebViewCallback;
import com.bravavik.android.view.webview.settings.WebSettingsConfigurer;
import com.bravavik.android.view.webview.webviewchromeclient.WebViewChromeClient;
import com.bravavik.android.view.webview.webviewclient.CallbackWebViewClient;

public class FoxBaseSdkWebView extends WebView {
    /**
     * All four constructors call init, so every instance is configured the same however it is
     * created.
     */
    public FoxBaseSdkWebView(Context context) {
        super(context);
        init();
    }

    public FoxBaseSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FoxBaseSdkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FoxBaseSdkWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 通过WebViewCallback来实现{@link android.webkit.WebViewClient}中的方法
     *
     * 通过WebViewCallback来实现{@link android.webkit.WebChromeClient}中的方法
     * @param webViewCallback
     * @throws NullPointerException
     */
    public void setFoxWebViewClientAndChromeClient(WebViewCallback webViewCallback) throws NullPointerException {
        // A null callback is rejected before any client is replaced, leaving existing clients in
        // place.
        if (webViewCallback == null) {throw new NullPointerException("FoxWebViewClientAndChromeClient cant not be null");}
        // super is needed here, since this class's own setWebChromeClient and setWebViewClient
        // ignore their argument.
        super.setWebChromeClient(new WebViewChromeClient(webViewCallback));
        super.setWebViewClient(new CallbackWebViewClient(webViewCallback));
    }


    //禁止使用源WebChromeClient，如果使用来实现webview中的方法，调用{@link FoxBaseSdkWebView#setFoxWebViewClientAndChromeClient}
    @Deprecated
    @Override
    public void setWebChromeClient(WebChromeClient client) {
    }

    //禁止使用源WebViewClient，如果使用来实现webview中的方法，调用{@link FoxBaseSdkWebView#setFoxWebViewClientAndChromeClient}
    @Deprecated
    @Override
    public void setWebViewClient(WebViewClient client) {
    }

    private void init() {
        // Settings are applied first, before the scrollbar style and download listener.
        WebSettingsConfigurer.create().configure(this);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only the URL is passed on; the user agent, content disposition, MIME type and
                // length are dropped, and empty strings fill the other arguments.
                IntegrateH5DownloadManager.getInstance().defaultDownload(url, "", "", "");
            }
        });
    }


    public void release() {
        try {
            // Removes the view from its parent first so no layout keeps holding a destroyed view.
            ViewParent parent = getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(this);
            }
            clearHistory();
            removeAllViews();
            // After destroy the instance must not be used again; callers set their reference to
            // null.
            destroy();
        } catch (Exception e) {
            // Any failure during teardown is reported and swallowed, so release never throws.
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


}
