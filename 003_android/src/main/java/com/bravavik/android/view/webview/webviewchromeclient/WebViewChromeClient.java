/*
 * Forwards the page title and loading progress from the WebView's chrome events to an optional
 * WebViewCallback after the default handling. It also supplies a bundled placeholder image for
 * videos that have no poster.
 */
package com.bravavik.android.view.webview.webviewchromeclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bravavik.android.R;
import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.view.webview.callback.WebViewCallback;

public class WebViewChromeClient extends WebChromeClient {

    /**
     * May be null, so each forwarding method checks it first.
     */
    private final WebViewCallback callback;

    public WebViewChromeClient(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (callback != null) {
            callback.onReceivedTitle(view, title);
        }

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        try {
            // The base implementation returns null, so normally the app's icon_video drawable is
            // decoded on every call. Any exception falls back to the default result.
            if (super.getDefaultVideoPoster() == null) {
                return BitmapFactory.decodeResource(FoxBaseSdk.getContext()
                        .getResources(), R.drawable.icon_video);
            } else {
                return super.getDefaultVideoPoster();
            }

        } catch (Exception e) {
            return super.getDefaultVideoPoster();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (callback != null) {
            callback.onProgressChanged(view, newProgress);
        }

    }
}
