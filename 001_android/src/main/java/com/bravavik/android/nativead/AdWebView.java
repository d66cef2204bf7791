/*
 * JS-bridge WebView for ad pages that configures itself on construction and sends file downloads
 * to DeviceScreenUtils with the ad's slot id. The one-argument constructor uses type 100, which
 * blocks network images and turns off image loading; the three-argument constructor takes the type
 * and an ad. initSettings sets the layer type, a transparent background, JavaScript, storage,
 * caching and zoom options, then appends a marker to the user agent and sets the initial scale.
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
import com.bravavik.android.nativead.util.DeviceScreenUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class AdWebView extends BaseJsBridgeWebView {
    public static ChangeQuickRedirect changeQuickRedirect;


    /**
     * Passed as the context for downloads started from this view.
     */
    public Activity activity;

    private Ad ad;


    public AdWebView(Activity context) {
        // Type 100 is the value initSettings checks to stop image loading.
        super(context, 100);
        activity=context;
        initSettings();
    }

    public AdWebView(Activity context,Ad ad,int type) {
        super(context,type);
        activity=context;
        // ad may be null; downloads then use an empty slot id.
        this.ad=ad;
        initSettings();

    }

    /**
     * 初始化WebView设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initSettings(){
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1725, new Class[0], void.class).isSupported) {
            return;
        }

        //无背景0.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            @SuppressLint("WrongConstant") int mode = View.LAYER_TYPE_HARDWARE;
            setLayerType(mode, null);

        } else {
            @SuppressLint("WrongConstant") int mode = View.LAYER_TYPE_SOFTWARE;
            setLayerType(mode, null);
        }

        setBackgroundColor(Color.argb(0, 0, 0, 0));
        WebSettings webSettings = getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 关闭定位功能
        webSettings.setGeolocationEnabled(false);
        //是否展示控制缩放
        webSettings.setSupportZoom(false);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 关闭缩放工具
        webSettings.setBuiltInZoomControls(false);
        //扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        //设置是否建议使用多窗口视图,如果需要支持js的window.open 的方法,请设置这个选项为true
        webSettings.setSupportMultipleWindows(true);
        webSettings.supportMultipleWindows();
        //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //类型为100时不加载图片
        if (getWebViewType() == 100) {
            webSettings.setBlockNetworkImage(true);
            webSettings.setLoadsImagesAutomatically(false);
        } else {
            webSettings.setBlockNetworkImage(false);
            webSettings.setLoadsImagesAutomatically(true);
        }

        //设置WebView加载H5页面是否允许访问文件
        webSettings.setAllowFileAccess(true);
        // 设置支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置访问内容
        webSettings.setAllowContentAccess(true);
        //设置内容比例 (当前为默认大小)
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        // 设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用数据库存储
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Pages that declare no charset are decoded as UTF-8.
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Compares against the raw level 17, so only API 18 and later require a user gesture for
        // media.
        if (Build.VERSION.SDK_INT > 17) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        }
        String ua=webSettings.getUserAgentString();
        // Keeps the platform user agent and appends "; duiba88", so "…Mobile Safari/537.36"
        // becomes "…Mobile Safari/537.36; duiba88"; each further call of initSettings appends it
        // again.
        webSettings.setUserAgentString( ua+"; duiba88" );
        // Sets the starting zoom to 1 percent; WebView raises it to the smallest scale the page
        // allows, so the page starts zoomed out.
        setInitialScale(1);
        // 下载
        setDownloadListener(new DownloadListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (PatchProxy.proxy(new Object[]{url, userAgent, contentDisposition, mimetype, contentLength}, this, changeQuickRedirect, false, 1727, new Class[]{String.class, String.class, String.class, String.class, long.class}, void.class).isSupported) {
                    return;
                }
                // Downloads here go to DeviceScreenUtils, not to TuiaUtil as in AdMyPrizeDialog,
                // with an empty slot id when no ad is set.
                DeviceScreenUtils.startDownload(activity, ad!=null?ad.getSlotId():"", url);
            }
        });


    }

    public void goBackPage( ) {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1726, new Class[0], void.class).isSupported) {
            return;
        }
        // No history check here; WebView's goBack does nothing when there is no page to go back
        // to.
        goBack();
    }


}
