/*
 * A bridge-enabled WebView for ad pages that applies one fixed set of settings at construction and
 * sends any download it is asked to start to downloadAndInstall. The web view type chosen at
 * construction decides whether images load at once. For Ad.DIALOG_AD_TYPE_ACTIVITY they are
 * blocked here and switched back on by AdWebViewClient.onPageFinished once the page has loaded.
 */
package com.bravavik.android.nativead;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;

import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;
import com.bravavik.android.nativead.util.TuiaUtil;

public class AdWebView extends BaseJsBridgeWebView{

    public Activity activity;
    private Ad ad;
    /**
     * Public entry for the activity type with no Ad attached, so downloads from this view pass an
     * empty slot id.
     */
    public AdWebView(Activity context) {
        super(context,Ad.DIALOG_AD_TYPE_ACTIVITY);
        this.activity = context;
        initWebSettings();
    }

    /**
     * Used when an Ad is known; its slot id is then passed along with downloads.
     */
    protected AdWebView(Activity context, Ad ad, int operation_webview_type) {
        super(context,operation_webview_type);
        this.activity = context;
        this.ad = ad;
        initWebSettings();
    }


    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void initWebSettings() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setBackgroundColor(Color.TRANSPARENT);

        WebSettings finalSetting = getSettings();
        finalSetting.setJavaScriptEnabled(true);
        //提高渲染的优先级
        finalSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        finalSetting.setGeolocationEnabled(false);// 禁用地理位置
        finalSetting.setSupportZoom(false);
        finalSetting.setLoadWithOverviewMode(true);
        finalSetting.setBuiltInZoomControls(false);// 不显示放大缩小的控制
        finalSetting.setUseWideViewPort(true);// 是否增加视窗大小
        finalSetting.setSupportMultipleWindows(true);
        finalSetting.supportMultipleWindows();
        finalSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 布局方式
        // The activity type loads text first, and images stay off until the client's
        // onPageFinished turns them on. A load that only ends in onReceivedError therefore keeps
        // its images blocked.
        if(getWebViewType()==Ad.DIALOG_AD_TYPE_ACTIVITY){
            finalSetting.setBlockNetworkImage(true);
            finalSetting.setLoadsImagesAutomatically(false);// 加载的时候暂时不加载图片
        }else{
            finalSetting.setBlockNetworkImage(false);
            finalSetting.setLoadsImagesAutomatically(true);// 加载的时候显示图片
        }
        finalSetting.setAllowFileAccess(true);// 设置是否是页面支持访问文件
        finalSetting.setPluginState(WebSettings.PluginState.ON);// 设置是否支持插件，true表示支持插件
        finalSetting.setJavaScriptCanOpenWindowsAutomatically(true);// 支持js弹出窗口
        finalSetting.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true

        finalSetting.setTextZoom(100); // WebView自带了对字体大小的控制 这里禁止字体大小随系统字体大小改变
        finalSetting.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        finalSetting.setCacheMode(WebSettings.LOAD_DEFAULT); // 视server端响应的expired时间而定，如果过期就不用cache，反之。如果server没设置expired，则使用cache；
        finalSetting.setDatabaseEnabled(true); //启用或禁用H5缓存
        finalSetting.setDomStorageEnabled(true);
        finalSetting.setAppCacheEnabled(true);

        finalSetting.setDefaultTextEncodingName("UTF-8");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            finalSetting.setMediaPlaybackRequiresUserGesture(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finalSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        // The suffix is added after whatever user agent the platform reports, joined by a
        // semicolon and a space, so the stock string stays intact in front of it.
        String userAgentString = finalSetting.getUserAgentString();
        String postfix = "adsdk88";
        finalSetting.setUserAgentString(userAgentString + "; "+postfix);

        setInitialScale(1);
        // The listener reads activity and ad when a download starts, not when it is set. Both
        // constructors assign these fields before calling initWebSettings.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                TuiaUtil.downloadAndInstall(activity,
                        ad != null ? ad.getSlotId() : "",
                        url);
            }
        });
    }

    /**
     * Delegates to WebView.goBack with no history check of its own.
     */
    public void navigateBack(){
        goBack();
    }
}
