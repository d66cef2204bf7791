/*
 * Full-screen popup that shows a reward page by moving an AdWebView supplied by the caller into
 * its fl_ad_wrap frame. Its back button dismisses at once and then hides itself, unlike
 * AdActivityDialog, which walks history first. prepareShow is a flag kept for callers; nothing in
 * this class reads it.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.base.util.xpopup.impl.FullScreenPopupView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class AdRewardDialog extends FullScreenPopupView {
    public static ChangeQuickRedirect changeQuickRedirect;

    private boolean prepareShow = true;

    public boolean isPrepareShow() {
        return prepareShow;
    }

    public void setPrepareShow(boolean prepareShow) {
        this.prepareShow = prepareShow;
    }

    ImageView backButton;

    public ImageView getBack() {
        return backButton;
    }


    private Activity activity;
    AdWebView webView;


    public AdRewardDialog(@NonNull Activity activity,  AdWebView webView) {
        super(activity);
        this.activity = activity;
        this.webView=webView;

        // Runs after webView is assigned because initView adds it to the layout; the web view must
        // be non-null here.
        initView();

    }

    @Override
    public int getImplLayoutId() {
        return R.layout.fox_tuia_ad_reward_dialog;
    }


    @Override
    public void onDismiss() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1721, new Class[0], void.class).isSupported) {
            return;
        }

        super.onDismiss();
    }

    private void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1722, new Class[0], void.class).isSupported) {
            return;
        }

        FrameLayout frameLayout=findViewById(R.id.fl_ad_wrap);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new OnClickListener() {
            public ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1723, new Class[]{View.class}, void.class).isSupported) {
                    return;
                }

                dismiss();
                // Hidden after dismissing, and nothing in this class shows it again, so a reused
                // popup has no back button unless a caller restores it through getBack.
                if (backButton!=null)backButton.setVisibility(View.GONE);

            }
        });
        // A view can have only one parent, so the web view is detached from its old one; every
        // other child of that parent is removed too.
        if (webView.getParent()!=null)((ViewGroup)webView.getParent()).removeAllViews();

        webView.setId(R.id.ad_webView);
        frameLayout.addView(webView);


    }



}
