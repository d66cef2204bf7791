/*
 * Reacts to web view events for an Ad's dialogs: close dismisses the dialog for the given type and
 * sends a StatsLogger event, and onPageFinished shows the dialog once its page has loaded. The
 * activity and both dialogs are copied from the Ad at construction, and both callbacks return
 * early when the activity is absent or finishing. The reward dialog appears only after
 * H5CallBackImpl.initRewardWebView has marked it prepared, and never while its web view holds
 * about:blank.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.webkit.WebView;

import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.WebViewCallBack;

public class WebViewCallBackImpl implements WebViewCallBack {

    public static final String TAG = "AdCallBackImpl";
    BasePopupView mActivityDialog;
    BasePopupView mRewardDialog;

    private Ad mAd;
    private Activity mActivity;

    /**
     * For a web view that belongs to no Ad: with no activity held, both callbacks do nothing.
     */
    public WebViewCallBackImpl() {
    }

    /**
     * The Ad must not be null, because it is dereferenced at once.
     */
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
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
                // Only the back list is cleared here; the loaded page itself stays in the web
                // view.
                if (mAd != null && mAd.getActivityWebView() != null) {
                    mAd.getActivityWebView().clearHistory();
                }
                if (mActivityDialog != null) {
                    mActivityDialog.dismiss();
                }
                break;
            case Ad.DIALOG_AD_TYPE_REWARD:
                if (mRewardDialog != null) {
                    mRewardDialog.dismiss();
                }
                break;
        }
        // Sent for every type, including those the switch ignores.
        StatsLogger.ofEvent("close", mAd).put("webViewType", "" + webViewType).sendAdEvent();
    }

    @Override
    public void onPageFinished(WebView view, int webViewType) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
                // The activity dialog is shown only when it exists and is not already showing, so
                // repeated page loads do not show it twice.
                if (!(mActivityDialog == null || mActivityDialog.isShow())) {
                    mActivityDialog.show();
                }
                break;
            case Ad.DIALOG_AD_TYPE_REWARD:
                String rewardUrl = mAd.getRewardWebView().getUrl();
                FoxBaseLogUtils.vTag(TAG, "reward url=====>" + rewardUrl);
                // A blank reward page returns here, before any dialog is shown.
                if (rewardUrl.equals("about:blank")) {
                    return;
                }
                // Shown only when the dialog exists, has been marked prepared and is currently
                // dismissed; the cast expects an AdRewardDialog.
                if (!(mRewardDialog == null || !((AdRewardDialog) mRewardDialog).isPrepareShow() || !mRewardDialog.isDismiss())) {
                    mRewardDialog.show();
                }
                break;
        }
    }
}
