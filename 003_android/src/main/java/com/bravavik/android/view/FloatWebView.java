package com.bravavik.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravavik.android.view.interfaces.FloatOnEventListener;

/**
 * Transparent web view of the floating web ad, laid over the host activity's content. The page
 * reports the entrance and close areas, the click data and its close through the "TAHandler"
 * JavaScript object; the app draws the touch area and close button itself. Touches pass through
 * to the host below unless setConsume(true) is called.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "ViewConstructor"})
public class FloatWebView extends WebView {
    private FloatOnEventListener eventListener;
    private boolean consume = false;

    public FloatWebView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new PageBridge(), "TAHandler");
    }

    public void setOnEventListener(FloatOnEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * @param consume true: this view takes the touches; false: they go to the views below
     */
    public void setConsume(boolean consume) {
        this.consume = consume;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return consume && super.dispatchTouchEvent(event);
    }

    /**
     * Methods the page calls; they run on the web view's JavaScript thread.
     */
    private class PageBridge {
        @JavascriptInterface
        public void reportEntrancePosition(String json) {
            if (eventListener != null) {
                eventListener.reportEntrancePosition(json);
            }
        }

        @JavascriptInterface
        public void reportClosePosition(String json) {
            if (eventListener != null) {
                eventListener.reportClosePosition(json);
            }
        }

        @JavascriptInterface
        public void reportEntranceData(String json) {
            if (eventListener != null) {
                eventListener.reportEntranceData(json);
            }
        }

        @JavascriptInterface
        public void close() {
            if (eventListener != null) {
                eventListener.close();
            }
        }

        @JavascriptInterface
        public void closeViewHide() {
            if (eventListener != null) {
                eventListener.closeViewHide();
            }
        }
    }
}
