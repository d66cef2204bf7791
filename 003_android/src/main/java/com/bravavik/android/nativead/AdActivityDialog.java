/*
 * Shows an AdWebView that was built elsewhere in a full-screen popup. The constructor stores the
 * view, the slot id and the activity, then initViews moves the web view into the fl_ad_wrap
 * container and wires the back button. The back button walks back through the web history first
 * and dismisses the popup only when no history is left. Each onShow reports event code 1 with the
 * slot id.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravavik.android.R;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.xpopup.impl.FullScreenPopupView;

class AdActivityDialog extends FullScreenPopupView {
    private AdWebView webView;
    private Activity activity;
    private String slotId;
    public ImageView backButton;
    public ImageView getBackButton() {
        return backButton;
    }

    protected AdActivityDialog(@NonNull Activity context, String slotId, AdWebView webView) {
        super(context);
        this.webView = webView;
        this.activity = context;
        this.slotId = slotId;
        initViews();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.fox_tuia_ad_activity_dialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }


    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView != null && webView.canGoBack()){
                    webView.goBack();
                }else if(isShow()){
                    dismiss();
                }
            }
        });

        FrameLayout fl_ad_wrap = findViewById(R.id.fl_ad_wrap);
        // A View can have only one parent, so the web view is detached first. removeAllViews also
        // removes any other children from that old parent.
        if(null != webView){
            if(webView.getParent() != null){
                ((ViewGroup)webView.getParent()).removeAllViews();;
            }
            webView.setId(R.id.ad_webView);//重新赋值id
            fl_ad_wrap.addView(webView);
        }
    }
    @Override
    protected void onShow() {
        super.onShow();
        DeviceInfoUtils.reportAdEvent(1,slotId);
    }
}
