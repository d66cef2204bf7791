/*
 * Full-screen popup with its own WebView from the layout, used to load a page through loadUrl and
 * to pass file downloads to TuiaUtil. The constructor stores the activity and ad, then initView
 * finds the web view, attaches its clients, applies setupWebView and wires the back button. The
 * popup closes by two paths: back with no history dismisses it and loads about:blank, and any page
 * that finishes at about:blank also dismisses it. Pages with SSL errors are cancelled rather than
 * loaded.
 */
package com.bravavik.android.nativead;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class AdMyPrizeDialog extends FullScreenPopupView {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static String TAG = AdMyPrizeDialog.class.getSimpleName();
    private Activity activity;
    /**
     * Supplies the slot id for downloads; it may be null, and then an empty slot id is passed.
     */
    private Ad ad;


    @Override
    public int getImplLayoutId() {
        return R.layout.fox_tuia_myprize_dialog;
    }


    WebView webView;

    ImageView backButton;

    /**
     * 打开网址
     * @param url
     */
    public void loadUrl(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1712, new Class[]{String.class}, void.class).isSupported) {
            return;
        }
        // Skips the load when the web view was not found or initView did not run its body.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
    public WebView getAdWebView(){
        return webView;
    }


    public AdMyPrizeDialog(@NonNull Activity activity, com.bravavik.android.nativead.Ad ad) {
        super(activity);
        this.activity = activity;
        this.ad=ad;
        // Fields are set before initView because the download listener it installs reads activity
        // and ad.
        initView();

    }


    @Override
    public void onDismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1713, new Class[0], void.class).isSupported) {
            return;
        }

        super.onDismiss();
    }

    private void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1714, new Class[0], void.class).isSupported) {
            return;
        }

        webView = findViewById(R.id.ad_webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (PatchProxy.proxy(new Object[]{view, handler, error}, this, changeQuickRedirect, false, 1717, new Class[]{WebView.class, SslErrorHandler.class, SslError.class}, void.class).isSupported) {
                    return;
                }
                // Cancels any page whose certificate check fails instead of proceeding, so such a
                // page does not load.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (PatchProxy.proxy(new Object[]{view, url}, this, changeQuickRedirect, false, 1718, new Class[]{WebView.class, String.class}, void.class).isSupported) {
                    return;
                }

                // about:blank is what the back button loads when closing; a page finishing there
                // dismisses the popup, including when the page itself navigates to about:blank.
                if (url.equals("about:blank")){
                    dismiss();
                }

                super.onPageFinished(view, url);
            }
        });
        // Applied after the clients are attached; besides the web settings, it also sets this
        // popup's layer type and the download listener.
        setupWebView(webView);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new OnClickListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1719, new Class[]{View.class}, void.class).isSupported) {
                    return;
                }
                // With history, goBackOrClose checks the history again and steps back one page.
                if (webView.canGoBack()) {
                    goBackOrClose();
                } else {
                    // Without history, the popup closes and the web view is blanked and its
                    // history cleared, so a later show does not start on the old page.
                    dismiss();
                    webView.loadUrl("about:blank");
                    webView.clearHistory();

                }

            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(WebView mWebView) {
        if (PatchProxy.proxy(new Object[]{mWebView}, this, changeQuickRedirect, false, 1715, new Class[]{WebView.class}, void.class).isSupported) {
            return;
        }

        // The layer type is set on the popup itself, not on mWebView: hardware on KitKat (API 19)
        // and later, software below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            @SuppressLint("WrongConstant") int mode = View.LAYER_TYPE_HARDWARE;
            setLayerType(mode, null);

        } else {
            @SuppressLint("WrongConstant") int mode = View.LAYER_TYPE_SOFTWARE;
            setLayerType(mode, null);
        }

        // Fully transparent background, so the popup layout shows through areas the page leaves
        // unpainted.
        mWebView.setBackgroundColor(android.graphics.Color.argb(0, 0, 0, 0));
        WebSettings webSettings = mWebView.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setGeolocationEnabled(false);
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
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置访问内容
        webSettings.setAllowContentAccess(true);
        //设置内容比例 (当前为默认大小)
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        // 设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //启用数据库存储
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // JELLY_BEAN_MR1 is API 17, so media needs a user gesture only on API 18 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop (API 21) and later, lets https pages load some http content.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        mWebView.setDownloadListener(new DownloadListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (PatchProxy.proxy(new Object[]{url, userAgent, contentDisposition, mimetype, contentLength}, this, changeQuickRedirect, false, 1720, new Class[]{String.class, String.class, String.class, String.class, long.class}, void.class).isSupported) {
                    return;
                }
                // Hands the download to TuiaUtil with the ad's slot id, or an empty slot id when
                // no ad was given.
                TuiaUtil.downloadAndInstall(activity, ad!=null?ad.getSlotId():"", url);
            }
        });
    }


    /**
     * 返回
     */
    private void goBackOrClose() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1716, new Class[0], void.class).isSupported) {
            return;
        }
        // Does nothing when there is no history; closing is handled by the back button's other
        // branch.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

}
