/*
 * Applies one fixed set of WebSettings to a WebView: JavaScript, DOM storage and databases on,
 * zoom off, media allowed to play without a gesture, and file URLs barred from reaching other
 * files or origins. Several settings sit behind SDK version checks. Callers get an instance from
 * create() and call configure on each WebView before it loads content.
 */
package com.bravavik.android.view.webview.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravavik.android.base.FoxBaseSdk;

/**
 * WebView的配置
 */
public class WebSettingsConfigurer {

    /**
     * Holds the settings of the most recently configured WebView, and each configure call replaces
     * it.
     */
    private WebSettings webSettings;

    public static WebSettingsConfigurer create() {
        return new WebSettingsConfigurer();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configure(WebView webView) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This switch is process-wide and only takes effect when called before any WebView is
            // created. It lets drawing or capturing cover the whole page instead of only the
            // visible part.
            WebView.enableSlowWholeDocumentDraw();
        }

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some insecure subresources, such as
            // images, while blocking others.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // A fixed 100 percent keeps page text from scaling with the system font size setting.
        webSettings.setTextZoom(100);
        // 数据库
        webSettings.setDatabaseEnabled(true);
        // 缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // With multiple windows off, window.open calls are not given a separate window, even
        // though JavaScript is allowed to open windows automatically.
        webSettings.setSupportMultipleWindows(false);
        // 不阻止加载网络图片
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        //是否需要用户手势才能播放媒体
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        //关闭安全浏览
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        // 设置插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 禁止通过file url加载的Javascript访问其他文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            // 设置是否允许通过file url加载的Javascript可以访问其他的源，包括其他的文件和http，https等其他的源
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // 允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设计排版
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // 禁止保存密码
        webSettings.setSavePassword(false);
        webSettings.setAllowContentAccess(true);
        // 不保存用户填写的表单数据
        webSettings.setSaveFormData(false);
        // 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        // HTML5 本地存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 地理位置服务
        webSettings.setGeolocationEnabled(true);
        // 支持 viewport
        webSettings.setUseWideViewPort(true);
        String appCacheDir = FoxBaseSdk.getContext().getFilesDir().getAbsolutePath() + "cache/";
        webSettings.setDatabasePath(appCacheDir);
    }
}
