/*
 * Full-screen popup that takes an already built AdWebView from the caller and places it in its ad
 * frame under a back button. The constructor wires the views at once. Back steps through the web
 * view's history first and dismisses only when none is left. Each onShow passes the slot id to
 * FoxBaseCommonUtils.postDataCheck with code 1.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravavik.android.view.R;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.xpopup.impl.FullScreenPopupView;

public class AdActivityDialog extends FullScreenPopupView {
    private Activity mActivity;
    private AdWebView mAdWebView;
    private String mSlotId;



    public ImageView getIvBack() {
        return mIvBack;
    }

    public ImageView mIvBack;
    private static final String TAG = "FullScreenPopupView";

    public AdActivityDialog(@NonNull Activity context, String slotId, AdWebView adWebView) {
        super(context);
        this.mAdWebView = adWebView;
        mActivity = context;
        mSlotId = slotId ;
        initView();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.fox_tuia_ad_activity_dialog;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
    private void initView(){

        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAdWebView!=null && mAdWebView.canGoBack()){

                    mAdWebView.goBack();
                }else{
                    // The isShow check keeps a tap on a popup that is already closed from
                    // dismissing it again.
                    if(isShow()) {
                        dismiss();
                    }
                }
            }

        });

        FrameLayout flAdWrap =   (FrameLayout)findViewById(R.id.fl_ad_wrap);
        if(null!= mAdWebView) {

            // A view can have only one parent, so it is detached from any earlier container first;
            // removeAllViews empties that whole container, not just the web view.
            if (mAdWebView.getParent() != null) {
                ((ViewGroup) mAdWebView.getParent()).removeAllViews();
            }
            mAdWebView.setId(R.id.ad_webView);
            flAdWrap.addView(mAdWebView);

        }
    }

    @Override
    public void onShow() {
        super.onShow();
            FoxBaseCommonUtils.postDataCheck(1, mSlotId);
    }
}
