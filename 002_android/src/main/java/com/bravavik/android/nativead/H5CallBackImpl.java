/*
 * Turns commands from an ad's H5 page, each tagged with a web view type and carrying JSON data,
 * into actions on the owning Ad's dialogs and web views. The constructor copies the Ad's activity
 * and dialogs into fields once, while web views, URLs and the prize dialog are read from the Ad on
 * each call. Each command handler that takes a web view type first returns early when the activity
 * is null or finishing, then switches on the type; types a handler does not list skip the action.
 * modalClose, modalShow, initRewardWebView and changeActivity post a MaidianUtil tracking event
 * for any type, while jump2Land and myPrize post one only after reading jumpUrl succeeds.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.view.View;

import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.bravavik.android.nativead.util.AdLogUtils;
import com.bravavik.android.nativead.util.HttpUrlUtil;
import com.bravavik.android.nativead.util.TuiaUtil;
import com.bravavik.tm.base.util.FoxBaseResourceUtils;
import com.bravavik.tm.base.util.FoxBaseToastUtils;
import com.bravavik.tm.base.util.xpopup.core.BasePopupView;

import org.json.JSONException;
import org.json.JSONObject;

public class H5CallBackImpl implements H5CallBack {
    public static final String TAG = "AdCallBackImpl";
    /**
     * Copied from the Ad at construction and null-checked before each use, since the Ad may supply
     * none.
     */
    BasePopupView mActivityDialog;
    BasePopupView mRewardDialog;

    private AdCallBack mAdCallBack;
    /**
     * Wall-clock time in milliseconds at which initRewardWebView last started building the reward
     * page.
     */
    private long mRewardSpace;
    private Ad mAd;
    private Activity mActivity;

    /**
     * The Ad must not be null, because it is dereferenced here at once.
     */
    public H5CallBackImpl(Ad ad) {
        mAd = ad;
        mActivityDialog = ad.getActivityDialog();
        mRewardDialog = ad.getRewardDialog();
        mAdCallBack = ad.getAdCallBack();
        mActivity = mAd.getActivity();
    }

    @Override
    public void modalClose(int webViewType, JSONObject data) {
        // Dialogs and web views live in this activity, so nothing is touched once it is gone or
        // finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case 100:
                // The double negation means the block runs only when the dialog exists and is
                // currently showing.
                if (!(mActivityDialog == null || !mActivityDialog.isShow())) {
                    if (!(mAd == null || mAd.getActivityWebView() == null)) {
                        // The page is replaced with about:blank and its back list cleared before
                        // dismissing, so the web view keeps none of the old content.
                        mAd.getActivityWebView().loadUrl("about:blank");
                        mAd.getActivityWebView().clearHistory();
                    }
                    mActivityDialog.dismiss();
                }
                break;
            case 200:
            case 300:
                if (!(mRewardDialog == null || !mRewardDialog.isShow())) {
                    mRewardDialog.dismiss();
                }
                break;
        }
        // Posted for every type, including those the switch ignores, but not after the early
        // return.
        MaidianUtil.build("modalClose", mAd).set("webViewType", "" + webViewType).post();
    }

    @Override
    public void modalShow(int webViewType, JSONObject data) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case 100:
            case 300:
                // Types 100 and 300 both open the reward dialog; any other type only posts the
                // event.
                if (mRewardDialog != null) {
                    mRewardDialog.show();
                }
        }
        MaidianUtil.build("modalShow", mAd).set("webViewType", "" + webViewType).post();
    }

    @Override
    public void initRewardWebView(int webViewType, JSONObject data) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case 100:
            case 300:
                // Taken before the template is read, so it marks when the build began even if
                // loading later fails.
                mRewardSpace = System.currentTimeMillis();
                // The asset template is filled from the JSON data by TuiaUtil and loaded with the
                // Ad's activity host as base URL, so relative links in the page resolve against
                // that host.
                String rewardSceneHtml = FoxBaseResourceUtils.readAssets2String("fox_web_reward.html", "utf-8");
                try {
                    rewardSceneHtml = TuiaUtil.replaceRewardHtml(rewardSceneHtml, data);
                    AdLogUtils.vTag(TAG, rewardSceneHtml);
                    mAd.getRewardWebView().loadDataWithBaseURL(mAd.getActivityHost(), rewardSceneHtml, "text/HTML", "UTF-8", null);
                    // The prepared flag is what lets WebViewCallBackImpl.onPageFinished show this
                    // dialog once the reward page finishes; the back view stays hidden until then.
                    if (mRewardDialog instanceof AdRewardDialog) {
                        ((AdRewardDialog) mRewardDialog).setPrepareShow(true);
                        if (((AdRewardDialog) mRewardDialog).getBack() != null) {
                            ((AdRewardDialog) mRewardDialog).getBack().setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in templating or loading leaves the dialog unprepared, and the
                    // event below is still posted.
                    e.printStackTrace();
                }
                break;
        }
        MaidianUtil.build("initRewardWebView", mAd).set("webViewType", "" + webViewType).post();
    }

    @Override
    public void btnClick(int webViewType, JSONObject data) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

    }

    @Override
    public void imgClick(int webViewType, JSONObject data) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

    }

    @Override
    public void hasNoTimes(int webViewType, JSONObject data) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

    }

    @Override
    public void userStartBtn(int webViewType, JSONObject data) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

    }

    @Override
    public void jump2Land(int webViewType, JSONObject data) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        String jumpUrl;
        switch (webViewType) {
            case 200:
                try {
                    // A missing jumpUrl key throws JSONException, which skips both the action and
                    // the event.
                    jumpUrl = data.getString("jumpUrl");
                    AdLogUtils.vTag(TAG, jumpUrl);
                    // Download links go to TuiaUtil.downloadAndInstall with the APK URL taken by
                    // HttpUrlUtil and the Ad's slot id, or an empty slot id without an Ad; other
                    // links open in the reward web view.
                    if (HttpUrlUtil.checkURLIsDownload(jumpUrl)) {
                        TuiaUtil.downloadAndInstall(mActivity, mAd != null ? mAd.getSlotId() : "", HttpUrlUtil.getApkUrl(jumpUrl));
                    } else if (mAd != null && mAd.getRewardDialog() != null) {
                        mAd.getRewardWebView().loadUrl(jumpUrl);
                    }
                    MaidianUtil.build("jump2Land", mAd).set("webViewType", "" + webViewType).set("url", "" + jumpUrl).post();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 100:
                try {
                    jumpUrl = data.getString("jumpUrl").startsWith("//") ? "http:" + data.getString("jumpUrl") : data.getString("jumpUrl");
                    AdLogUtils.vTag(TAG, jumpUrl);
                    AdMyPrizeDialog dialog = (AdMyPrizeDialog) mAd.getMyPrizeDialog();
                    if (dialog != null) {
                        dialog.show();
                        final String finalJumpUrl = jumpUrl;
                        // The load is deferred 100 ms through the dialog's message queue, so it
                        // runs after show() has returned rather than inside it.
                        dialog.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.loadUrl(finalJumpUrl);
                            }
                        }, 100);
                    }

                    // Reached only when jumpUrl was read, whether or not a prize dialog existed.
                    MaidianUtil.build("jump2Land", mAd).set("webViewType", "" + webViewType).set("url", "" + jumpUrl).post();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void myPrize(int webViewType, JSONObject data) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        String jumpUrl;
        switch (webViewType) {
            // Types 200 and 100 only show a short toast and post no event; type 300 alone opens
            // the prize dialog.
            case 200:
                FoxBaseToastUtils.showShort("奖励弹窗不支持当前操作");
                break;
            case 300:
                try {
                    jumpUrl = data.getString("jumpUrl").startsWith("//") ? "http:" + data.getString("jumpUrl") : data.getString("jumpUrl");
                    AdMyPrizeDialog dialog = (AdMyPrizeDialog) mAd.getMyPrizeDialog();
                    if (dialog != null) {
                        dialog.show();

                        final String finalJumpUrl = jumpUrl;
                        dialog.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.loadUrl(finalJumpUrl);
                            }
                        }, 100);
                    }
                    MaidianUtil.build("myPrize", mAd).set("webViewType", "" + webViewType).set("url", "" + jumpUrl).post();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 100:
                FoxBaseToastUtils.showShort("弹窗式不支持当前操作");
                break;
        }
    }

    @Override
    public void changeActivity(int webViewType, JSONObject data) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case 100:
            case 300:
                // Either web view may be absent; each one present is reloaded and its client
                // flagged through setNeedClearHistory.
                AdWebView aw1 = mAd.getActivityWebView();
                AdWebView aw2 = mAd.getInsertWebView();
                try {
                    String userType = data.getString("userType");
                    // userType is appended with &, so the engine URL is expected to carry a query
                    // already: base ?a=1 with userType 2 gives ?a=1&userType=2.
                    String mUrl = mAd.getMoreEngineUrl() + "&userType=" + userType;
                    if (aw1 != null) {
                        aw1.loadUrl(mUrl);
                        if (mAd.getActivityWebViewClient() != null) {
                            mAd.getActivityWebViewClient().setNeedClearHistory(true);
                        }
                    }
                    if (aw2 != null) {
                        aw2.loadUrl(mUrl);
                        if (mAd.getInsertAdWebViewClient() != null) {
                            mAd.getInsertAdWebViewClient().setNeedClearHistory(true);
                        }
                    }
                } catch (Exception e) {
                    // When userType is missing, or anything above throws, both web views reload
                    // the bare engine URL instead.
                    e.printStackTrace();

                    String mUrl = mAd.getMoreEngineUrl();
                    if (aw1 != null) {
                        aw1.loadUrl(mUrl);
                        if (mAd.getActivityWebViewClient() != null) {
                            mAd.getActivityWebViewClient().setNeedClearHistory(true);
                        }
                    }
                    if (aw2 != null) {
                        aw2.loadUrl(mUrl);
                        if (mAd.getInsertAdWebViewClient() != null) {
                            mAd.getInsertAdWebViewClient().setNeedClearHistory(true);
                        }
                    }
                }
                break;
        }
        MaidianUtil.build("changeActivity", mAd).set("webViewType", "" + webViewType).post();
    }

    @Override
    public void setRewardShow(boolean isShow) {
        // Unlike the command handlers, these skip the activity check and pass the flag straight to
        // the Ad.
        mAd.setRewadShow(isShow);
    }

    @Override
    public void setLandPageShow(boolean isShow) {
        mAd.setLandPageShow(isShow);
    }
}
