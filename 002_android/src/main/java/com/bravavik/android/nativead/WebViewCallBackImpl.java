package com.bravavik.android.nativead;

import android.app.Activity;
import android.webkit.WebView;

import com.bravavik.android.nativead.jsbridgeimpl.interfaces.WebViewCallBack;
import com.bravavik.android.nativead.util.AdLogUtils;
import com.bravavik.tm.base.util.xpopup.core.BasePopupView;

public class WebViewCallBackImpl implements WebViewCallBack {

    public static final String TAG = "AdCallBackImpl";
    BasePopupView mActivityDialog;
    BasePopupView mRewardDialog;

    private Ad mAd;
    private Activity mActivity;

    public WebViewCallBackImpl(Ad ad) {
        mAd = ad;
        mActivityDialog = ad.getActivityDialog();
        mRewardDialog = ad.getRewardDialog();
        mActivity = mAd.getActivity();
    }

    @Override
    public void close(int webViewType) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case 100:
                if (mAd != null && mAd.getActivityWebView() != null) {
                    mAd.getActivityWebView().clearHistory();
                }
                if (mActivityDialog != null) {
                    mActivityDialog.dismiss();
                }
                break;
            case 200:
                if (mRewardDialog != null) {
                    mRewardDialog.dismiss();
                }
                break;
        }
        MaidianUtil.build("close", mAd).set("webViewType", "" + webViewType).post();
    }

    @Override
    public void onPageFinished(WebView view, int webViewType) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case 100:
                if (!(mActivityDialog == null || mActivityDialog.isShow())) {
                    mActivityDialog.show();
                }
                break;
            case 200:
                String rewardUrl = mAd.getRewardWebView().getUrl();
                AdLogUtils.vTag(TAG, "reward url=====>" + rewardUrl);
                if (rewardUrl.equals("about:blank")) {
                    return;
                }
                if (!(mRewardDialog == null || !((AdRewardDialog) mRewardDialog).isPrepareShow() || !mRewardDialog.isDismiss())) {
                    mRewardDialog.show();
                }
                break;
        }
    }
}
