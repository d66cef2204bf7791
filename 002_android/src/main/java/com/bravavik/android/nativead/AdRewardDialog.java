/*
 * Full-screen popup that puts an already built AdWebView into its ad frame under a back button.
 * Everything is wired in the constructor, so the web view moves into this popup as soon as the
 * dialog is built. Back only dismisses and hides itself, never stepping through web history. The
 * prepare-show flag starts true and is only stored here for callers to set and read.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravavik.android.view.R;
import com.bravavik.tm.base.util.xpopup.impl.FullScreenPopupView;

public class AdRewardDialog extends FullScreenPopupView {
    private Activity mActivity;
    ImageView mBack;

    private boolean isPrepareShow = true;

    public boolean isPrepareShow() {
        return isPrepareShow;
    }

    public void setPrepareShow(boolean prepareShow) {
        isPrepareShow = prepareShow;
    }

    public ImageView getBack() {
        return mBack;
    }

    AdWebView mAdWebView;


    public AdRewardDialog(@NonNull Activity context ,AdWebView adWebView) {
        super(context);
        mActivity = context;
        mAdWebView = adWebView;
        initView();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.fox_tuia_ad_reward_dialog;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    private void initView() {

        FrameLayout flAdWrap =   (FrameLayout)findViewById(R.id.fl_ad_wrap);

        mBack = (ImageView)findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden after closing, so if this popup is shown again it stays
                // hidden until a caller makes it visible through getBack.
                dismiss();
                if(mBack!=null){
                    mBack.setVisibility(GONE);
                }
            }
        });

        // There is no null check, so a web view must be passed in; removeAllViews also drops every
        // other child of the old parent.
        if (mAdWebView.getParent() != null) {
            ((ViewGroup) mAdWebView.getParent()).removeAllViews();
        }
        mAdWebView.setId( R.id.ad_webView);
        flAdWrap.addView(mAdWebView);
    }

}
