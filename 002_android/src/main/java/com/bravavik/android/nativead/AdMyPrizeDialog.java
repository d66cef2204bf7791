/*
 * Full-screen popup that owns a WebView from its own layout, for a page the caller loads through
 * loadUrl. The constructor stores the activity and ad, then initView sets up the page callbacks
 * and the back button. initConfig applies the settings and sends any page download to
 * TuiaUtil.downloadAndInstall. Closing is tied to the blank page: when history runs out, back
 * dismisses and loads about:blank, and any page finishing as about:blank dismisses the popup.
 */
package com.bravavik.android.nativead;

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

import com.bravavik.android.nativead.util.TuiaUtil;
import com.bravavik.android.view.R;
import com.bravavik.tm.base.util.xpopup.impl.FullScreenPopupView;

public class AdMyPrizeDialog extends FullScreenPopupView {
    private  static String TAG="AdMyPrizeDialog";

    private Activity mActivity;

    private Ad mAd;

    WebView mAdWebView;

    ImageView mBack;


    public AdMyPrizeDialog(@NonNull Activity context, Ad ad) {
        super(context);
        mActivity = context;
        mAd = ad;
        initView();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.fox_tuia_myprize_dialog;
    }
    /**
     * Does nothing when there is no web view; loading about:blank here closes the popup through
     * onPageFinished.
     */
    public void loadUrl(String url){
        if(mAdWebView!=null) {
            mAdWebView.loadUrl(url);
        }
    }


    public WebView getAdWebView() {
        return mAdWebView;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    private void initView() {
        mAdWebView = findViewById(R.id.ad_webView);
        mAdWebView.setWebChromeClient(new WebChromeClient());
        mAdWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                handler.cancel();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reaching the blank page is the close signal, whether the back button or a caller
                // loaded it.
                if(url.equals("about:blank")){
                    dismiss();
                }
                super.onPageFinished(view, url);
            }
        });
        initConfig(mAdWebView);

        mBack = (ImageView)findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap steps back one page while history remains.
                if(mAdWebView.canGoBack()){
                    back();
                }else{
                    // With no history left the popup closes, and the page is swapped for
                    // about:blank and history cleared, so a later show does not start on the old
                    // page; that blank load also reaches onPageFinished, which calls dismiss
                    // again.
                    dismiss();
                    mAdWebView.loadUrl("about:blank");
                    mAdWebView.clearHistory();
                }

            }
        });
    }

    /**
     * Takes any WebView, but the layer type is set on the popup itself: hardware on API 19 and up,
     * software below.
     */
    public void initConfig(WebView webView){
        if (Build.VERSION.SDK_INT >= 19) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 0 is fully transparent, so the popup's background shows until the page paints.
        webView.setBackgroundColor(0);
        WebSettings webSetting = webView.getSettings();

        webSetting.setJavaScriptEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setGeolocationEnabled(false);
        webSetting.setSupportZoom(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(false);
        webSetting.setSupportMultipleWindows(true);
        webSetting.supportMultipleWindows();
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSetting.setBlockNetworkImage(false);
            webSetting.setLoadsImagesAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setTextZoom(100);
        webSetting.setDomStorageEnabled(true);
        // No caching here, so every load goes to the network, while AdWebView uses the default
        // cache mode.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT > 17) {
            webSetting.setMediaPlaybackRequiresUserGesture(true);
        }

        // Compatibility mode lets an HTTPS page load some HTTP content on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        // Only the first argument, the download URL, is used; the slot id is an empty string when
        // no ad was given.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                TuiaUtil.downloadAndInstall(mActivity,mAd!=null? mAd.getSlotId():"",s);
            }
        });
    }



    /**
     * Checks the history again, so calling it with nothing to go back to does nothing.
     */
    private void back(){
        if(mAdWebView!=null && mAdWebView.canGoBack()){
            mAdWebView.goBack();
        }
    }

}
