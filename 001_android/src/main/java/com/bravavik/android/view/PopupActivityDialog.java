/*
 * Shows an activity page in an AdWebView inside a full-screen popup, with an optional back button
 * and a progress bar. show loads the stored URL just before the popup appears. The web view client
 * reaches this dialog through AdCallBackImpl as a PopupActivityController: popupClose dismisses
 * the popup, and jump2Land starts a FoxActivity for the same activity id and spKey.
 */
package com.bravavik.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bravavik.android.R;
import com.bravavik.android.base.util.KeyboardUtils;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.base.util.xpopup.impl.FullScreenPopupView;
import com.bravavik.android.nativead.AdCallBackImpl;
import com.bravavik.android.nativead.WebViewCallBackImpl;
import com.bravavik.android.nativead.AdWebView;
import com.bravavik.android.nativead.AdWebViewClient;
import com.bravavik.android.nativead.PopupActivityController;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

@SuppressLint("ViewConstructor")
public class PopupActivityDialog extends FullScreenPopupView implements PopupActivityController {

    public static ChangeQuickRedirect changeQuickRedirect;

    private Activity activity;

    private String url;

    private ProgressBar progressBar;

    /**
     * Created in setupViews; FloatWebManager takes it through getWebView and destroys it there,
     * while this class never does.
     */
    private AdWebView webView;

    private ImageView backButton;

    private String activityId;

    private String spKey;


    /**
     * setupViews runs from the constructor, so getWebView and the visibility setters work right
     * after construction. The page is loaded only when show() runs.
     */
    public PopupActivityDialog(@NonNull Activity activity, String activityId, String spKey, String url) {
        super(activity);
        this.activity = activity;
        this.activityId = activityId;
        this.url = url;
        this.spKey = spKey;
        // The fields are assigned before setupViews because it reads the activityId field when
        // building the web view client.
        setupViews(activity);
    }


    @Override
    public int getImplLayoutId() {
        // This layout must contain popup_web_back, popup_web_progress inside a FrameLayout, and a
        // FrameLayout named popup_web_container; setupViews casts and uses all three.
        return R.layout.dialog_popup_activity;
    }


    private void setupViews(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 2187, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        this.backButton = findViewById(R.id.popup_web_back);

        this.progressBar = findViewById(R.id.popup_web_progress);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.progressBar.getLayoutParams();
        // Pushes the progress bar down by the status bar height so it sits below the status bar.
        layoutParams.topMargin = KeyboardUtils.getStatusBarHeight();
        this.progressBar.setLayoutParams(layoutParams);
        FrameLayout container = findViewById(R.id.popup_web_container);
        this.webView = new AdWebView(activity);
        this.webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        this.webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        this.webView.setWebChromeClient(new WebChromeClient() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override // android.webkit.WebChromeClient
            public void onProgressChanged(WebView view, int newProgress) {
                if (PatchProxy.proxy(new Object[]{view, new Integer(newProgress)}, this, changeQuickRedirect, false, 2194, new Class[]{WebView.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                super.onProgressChanged(view, newProgress);
                // Once the bar is GONE, whether from setProgressBarVisibility(false) or a load
                // reaching 98, no later progress shows it again.
                if (PopupActivityDialog.this.progressBar.getVisibility() == View.GONE) {
                    return;
                }
                PopupActivityDialog.this.progressBar.setProgress(newProgress);
                // Below 98 the bar stays shown and at 98 or more it is hidden; for example 97
                // keeps it visible and 98 hides it.
                if (newProgress >= 0 && newProgress < 98) {
                    PopupActivityDialog.this.progressBar.setVisibility(View.VISIBLE);
                }
                if (newProgress >= 98) {
                    PopupActivityDialog.this.progressBar.setVisibility(View.GONE);
                }
            }
        });
        // AdCallBackImpl receives this dialog as its PopupActivityController, and the client gets
        // the web view, the activity id and both callbacks.
        AdCallBackImpl callback = new AdCallBackImpl(this);
        WebViewCallBackImpl adResourceListener = new WebViewCallBackImpl();
        AdWebViewClient adWebViewClient = new AdWebViewClient(webView, activityId, adResourceListener, callback);
        this.webView.setWebViewClient(adWebViewClient);
        container.addView(this.webView);
    }


    public AdWebView getWebView() {
        return this.webView;
    }


    /**
     * 设置返回按钮的可见性
     *
     * @param visible
     */
    public void setBackVisibility(boolean visible) {
        if (PatchProxy.proxy(new Object[]{new Byte(visible ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 2189, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * 设置进度条可见性
     *
     * @param visible
     */
    public void setProgressBarVisibility(boolean visible) {
        if (PatchProxy.proxy(new Object[]{new Byte(visible ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 2190, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override // com.bravavik.android.base.util.xpopup.core.BasePopupView
    public BasePopupView show() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2191, new Class[0], BasePopupView.class);
        if (result.isSupported) {
            return (BasePopupView) result.result;
        }
        // The page loads right before the popup appears, so every call to show loads the URL
        // again.
        if (this.webView != null) {
            this.webView.loadUrl(this.url);
        }
        return super.show();
    }


    @Override // com.bravavik.android.nativead.PopupActivityController
    public void openMyPrize(String actJson) {

    }


    @Override // com.bravavik.android.nativead.PopupActivityController
    public void popupShow() {

    }


    @Override // com.bravavik.android.nativead.PopupActivityController
    public void popupClose() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2192, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A close request from the page goes through the popup's own dismiss.
        dismiss();
    }


    @Override // com.bravavik.android.nativead.PopupActivityController
    public void jump2Land(String activitySign) {
        if (PatchProxy.proxy(new Object[]{activitySign}, this, changeQuickRedirect, false, 2193, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Opens the landing screen for this dialog's activity id and spKey, together with the sign
        // the page supplied.
        FoxActivity.startWithAdId(this.activity, this.spKey, this.activityId, activitySign, 8);
    }


}
