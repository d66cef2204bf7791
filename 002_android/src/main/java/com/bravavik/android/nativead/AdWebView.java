/*
 * WebView subclass that keeps an ad and its activity and configures itself fully in the
 * constructor. The web view type goes up to BaseJsBridgeWebView, and initConfig reads it back
 * through getWebViewType to decide how images load. Downloads started by a page go to
 * TuiaUtil.downloadAndInstall with the ad's slot id. The dialogs in this package take a finished
 * instance and move it into their own layouts.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;

import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;
import com.bravavik.android.nativead.util.TuiaUtil;

public class AdWebView extends BaseJsBridgeWebView {
    private static final String TAG = "AdWebView";
    private Ad mAd;
    public Activity mActivity;

    public AdWebView(Activity context, Ad ad, int webViewType) {
        super(context,webViewType);
        this.mActivity = context;
        this.mAd = ad;
        initConfig();
    }

    public void initConfig() {
        if (Build.VERSION.SDK_INT >= 19) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setBackgroundColor(0);
        WebSettings webSetting = getSettings();

        webSetting.setJavaScriptEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setGeolocationEnabled(false);
        webSetting.setSupportZoom(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(false);
        // Wide viewport is on here but off in the prize dialog; with overview mode and
        // setInitialScale(1) below, pages are zoomed out to fit the screen width.
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.supportMultipleWindows();
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Type 100 blocks network images and stops automatic image loading; any other type loads
        // images normally.
        if (getWebViewType() == 100) {
            webSetting.setBlockNetworkImage(true);
            webSetting.setLoadsImagesAutomatically(false);
        } else {
            webSetting.setBlockNetworkImage(false);
            webSetting.setLoadsImagesAutomatically(true);
        }

        webSetting.setAllowFileAccess(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setTextZoom(100);
        webSetting.setDomStorageEnabled(true);
        // Default cache mode, unlike the prize dialog's web view, which skips the cache.
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT > 17) {
            webSetting.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        // A marker is added to the end of the existing user agent rather than replacing it, so the
        // normal browser string is still sent.
        String ua = webSetting.getUserAgentString();
        webSetting.setUserAgentString(ua + "; duiba88");
        setInitialScale(1);

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                // Uses only the download URL and falls back to an empty slot id when the ad is
                // null.
                TuiaUtil.downloadAndInstall(mActivity,mAd!=null? mAd.getSlotId():"",s);
            }
        });
    }

    /**
     * Calls goBack directly; AdActivityDialog checks canGoBack itself before going back.
     */
    public void back(){
        goBack();
    }
}
