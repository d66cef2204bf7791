/*
 * A full-screen popup whose WebView comes from its own layout and shows pages passed to loadPage.
 * initViews, called from the constructor, sets the clients, applies configureWebView's settings
 * and wires the back button. The back button walks back through the web history first; with none
 * left it dismisses the dialog, loads about:blank and clears the history. Any finished load of
 * about:blank also dismisses the dialog. Downloads go to downloadAndInstall with the Ad's slot id,
 * or an empty one when there is no Ad.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.base.util.xpopup.impl.FullScreenPopupView;
import com.bravavik.android.nativead.util.TuiaUtil;

class MyPrizeDialog extends FullScreenPopupView {

    WebView webView;
    private Activity activity;
    private Ad ad;
    ImageView backButton;
    private static String TAG = "AdMyPrizeDialog";
    protected MyPrizeDialog(@NonNull Activity context, Ad ad) {
        super(context);
        this.activity = context;
        this.ad = ad;
        initViews();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.fox_tuia_myprize_dialog;
    }

    /**
     * Loading about:blank through this method closes the dialog through the client's
     * onPageFinished.
     */
    public void loadPage(String url){
            if (webView != null){
                webView.loadUrl(url);
            }
    }

    public WebView getWebView(){
        return webView;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

    }

    private void initViews() {
        webView = findViewById(R.id.ad_webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时取消加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The check runs before super, so any finish of about:blank, whether from loadPage
                // or from the back button, dismisses the dialog.
                if (url.equals("about:blank")) {
                    dismiss();
                }
                super.onPageFinished(view, url);
            }
        });
        configureWebView(webView);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(webView.canGoBack()){
                    goBackInWebView();
                }else {
                    // With no history left the dialog closes, then the WebView is pointed at
                    // about:blank, and that page's finish reaches the dismiss in onPageFinished
                    // again.
                    dismiss();
                    webView.loadUrl("about:blank");
                    webView.clearHistory();

                }
            }
        });

    }

    /**
     * Public and takes a parameter, but initViews passes the dialog's own WebView. The settings
     * match AdWebView.initWebSettings except that images always load and no user agent suffix,
     * text encoding or initial scale is set.
     */
    public void configureWebView(WebView webView){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setBackgroundColor(Color.TRANSPARENT);

        WebSettings finalSetting = webView.getSettings();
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
        finalSetting.setBlockNetworkImage(false);
        finalSetting.setLoadsImagesAutomatically(true);// 加载的时候显示图片
        finalSetting.setAllowFileAccess(true);// 设置是否是页面支持访问文件
        finalSetting.setPluginState(WebSettings.PluginState.ON);// 设置是否支持插件，true表示支持插件
        finalSetting.setJavaScriptCanOpenWindowsAutomatically(true);// 支持js弹出窗口
        finalSetting.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true

        finalSetting.setTextZoom(100); // WebView自带了对字体大小的控制 这里禁止字体大小随系统字体大小改变
        finalSetting.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        // LOAD_NO_CACHE fetches from the network each time instead of using the cache, unlike the
        // LOAD_DEFAULT used in AdWebView.
        finalSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        finalSetting.setDatabaseEnabled(true); //启用或禁用H5缓存
        finalSetting.setDomStorageEnabled(true);
        finalSetting.setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            finalSetting.setMediaPlaybackRequiresUserGesture(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finalSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        // The listener reads activity and ad only when a download starts; both are set in the
        // constructor before initViews runs.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                TuiaUtil.downloadAndInstall(activity,
                        ad != null ? ad.getSlotId() : "",
                        url);
            }
        });
    }


    /**
     * Rechecks for null and for history itself, so it does nothing when there is nothing to go
     * back to.
     */
    private void goBackInWebView() {
        if (webView == null) return;
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }


}
