/*
 * Full-screen popup that hosts an AdWebView created elsewhere and records a URL event each time it
 * is shown. The constructor stores the web view and URL, then initView moves the web view into the
 * fl_ad_wrap frame and wires the back button. The back button walks the web view's history before
 * it closes the popup. Lifecycle overrides run the PatchProxy check first and then defer to the
 * superclass.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.base.util.xpopup.impl.FullScreenPopupView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 广告激活看单独处理
 */
public class AdActivityDialog extends FullScreenPopupView {
    public static ChangeQuickRedirect changeQuickRedirect;

    private Activity activity;
    private AdWebView webView;
    public ImageView backButton;
    private String url;

    public ImageView getIvBack() {
        return backButton;
    }


    public AdActivityDialog(@NonNull Activity activity, String url, AdWebView webView) {
        super(activity);
        this.webView = webView;
        this.activity = activity;
        this.url = url;

        // Runs after the fields are assigned because it reads webView.
        initView();

    }

    @Override
    public int getImplLayoutId() {
        return R.layout.fox_tuia_ad_activity_dialog;
    }


    @Override
    public void onDismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1704, new Class[0], void.class).isSupported) {
            return;
        }

        super.onDismiss();
    }

    private void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1705, new Class[0], void.class).isSupported) {
            return;
        }
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1707, new Class[]{View.class}, void.class).isSupported) {
                    return;
                }
                // Back steps through page history first; only with no history, or no web view,
                // does it close, and only while the popup is showing.
                if (webView != null && webView.canGoBack()){
                    webView.goBack();
                }else{
                    if (isShow()) dismiss();
                }

            }
        });
        FrameLayout frameLayout = findViewById(R.id.fl_ad_wrap);
        if (null!=webView){
            // A view can have only one parent, so the web view is detached first; removeAllViews
            // clears every child of the old parent, not just the web view.
            if (webView.getParent()!=null)((ViewGroup)webView.getParent()).removeAllViews();
            // Gives the moved view the ad_webView id, so a lookup of that id in this popup finds
            // it.
            webView.setId(R.id.ad_webView);
            frameLayout.addView(webView);
        }

    }


    @Override
    public void onShow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1706, new Class[0], void.class).isSupported) {
            return;
        }
        super.onShow();
        // Records the event with type 1 and the URL passed to the constructor.
        StringUtils.recordUrlEvent(1,url);

    }
}
