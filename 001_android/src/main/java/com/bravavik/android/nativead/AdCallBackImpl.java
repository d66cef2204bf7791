/*
 * Receives callbacks from H5 pages shown in ad popups and turns them into native actions: closing
 * or showing dialogs, filling the reward web view from an HTML template, opening landing or prize
 * pages, and reloading the activity pages. The constructor picks one of two modes. Built from a
 * PopupActivityController, only modalClose and jump2Land act, and both forward to the controller.
 * Built from an Ad, the instance reads its dialogs, web views and activity from that Ad. The
 * dialog and page callbacks stop when the activity is missing or finishing, and many of them log a
 * StatsLogger event tagged with webViewType.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.view.View;

import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.util.AssetReader;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.ToastUtil;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.bravavik.android.nativead.util.HttpUrlUtil;
import com.bravavik.android.nativead.util.TuiaUtil;
import com.bravavik.android.view.FoxActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗回调
 */
public class AdCallBackImpl implements H5CallBack {

    /**
     * Consulted by every PatchProxy.proxy call in this class; when a call reports isSupported, the
     * patched code has already handled it and the method body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private Ad ad;
    private AdCallBack adCallBack;
    private Activity activity;

    /**
     * Popups taken from the Ad at construction; they stay null in controller mode.
     */
    BasePopupView activityDialog;
    BasePopupView rewardDialog;
    private PopupActivityController controller;

    /**
     * Controller mode leaves ad and activity null, so every callback that checks the activity
     * returns at once; only modalClose and jump2Land reach the controller.
     */
    public AdCallBackImpl(PopupActivityController controller) {
        this.controller = controller;
    }

    /**
     * The dialogs, callback and activity are read from the Ad once here, so this instance keeps
     * those references even if the Ad later holds different ones.
     */
    public AdCallBackImpl(Ad ad) {
        this.ad = ad;
        activityDialog = this.ad.getActivityDialog();
        rewardDialog = this.ad.getRewardDialog();
        adCallBack = this.ad.getAdCallBack();
        activity = this.ad.getActivity();
    }

    /**
     * 关闭弹窗
     * param 100 活动页
     * param 200、300 奖励页
     */
    @Override
    public void modalClose(int webViewType, JSONObject json) {
        // Every method here starts with this same gate, each with its own index, and returns when
        // a patch has taken the call.
        if (PatchProxy.proxy(new Object[]{new Integer(webViewType), json}, this, changeQuickRedirect, false, 1738, new Class[]{Integer.TYPE, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        // This check runs before the activity check because controller mode has no activity; with
        // neither ad nor controller, the activity check below ends the call.
        if (ad == null && controller != null) {
            controller.popupClose();
            return;
        }
        // In Ad mode nothing happens, not even logging, once the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
                if (activityDialog != null && activityDialog.isShow()) {
                    //关闭时置空
                    if (ad != null && ad.getActivityWebView() != null) {
                        ad.getActivityWebView().loadUrl("about:blank");
                        ad.getActivityWebView().clearHistory();
                    }
                    activityDialog.dismiss();
                }

                break;
            case Ad.DIALOG_AD_TYPE_REWARD:
            // Type 300 closes the reward dialog the same way as the reward type.
            case 300:
                if (rewardDialog != null && rewardDialog.isShow()) {
                    rewardDialog.dismiss();
                }

                break;
        }
        // Logged even when no dialog was showing or closed.
        StatsLogger.ofEvent("modalClose", ad)
                .put("webViewType", webViewType + "")
                .sendAdEvent();
    }

    /**
     * 显示弹窗
     */
    @Override
    public void modalShow(int webViewType, JSONObject json) {
        if (PatchProxy.proxy(new Object[]{new Integer(webViewType), json}, this, changeQuickRedirect, false, 1739, new Class[]{Integer.TYPE, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            // Both the activity type and 300 show the reward dialog; any other type is only
            // logged.
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
            case 300:
                if (rewardDialog != null) {
                    rewardDialog.show();
                }
                break;
        }
        StatsLogger.ofEvent("modalShow", ad)
                .put("webViewType", webViewType + "")
                .sendAdEvent();
    }

    @Override
    public void initRewardWebView(int webViewType, JSONObject json) {
        if (PatchProxy.proxy(new Object[]{new Integer(webViewType), json}, this, changeQuickRedirect, false, 1740, new Class[]{Integer.TYPE, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
            case 300:
                // The asset template gets the H5 data merged in by TuiaUtil.replaceRewardHtml,
                // then loads with the Ad's activity host as base URL, so relative links resolve
                // against that host, which AdWebViewClient.saveActivityHost records.
                String jsonTemplate = AssetReader.readAsset("fox_web_reward.html", "utf-8");
                try {
                    String dataJson = TuiaUtil.replaceRewardHtml(jsonTemplate, json);
                    FoxBaseLogUtils.vTag("AdCallBackImpl", dataJson);
                    ad.getRewardWebView().loadDataWithBaseURL(ad.getActivityHost(), dataJson, "text/HTML", "UTF-8", null);
                    // Marks the reward dialog as ready to show and hides its back button; any
                    // failure in this block, including a null reward web view, is only printed,
                    // and the stats event below still goes out.
                    if (rewardDialog instanceof AdRewardDialog) {
                        ((AdRewardDialog) rewardDialog).setPrepareShow(true);
                        if (((AdRewardDialog) rewardDialog).getBack() != null) {
                            ((AdRewardDialog) rewardDialog).getBack().setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        StatsLogger.ofEvent("initRewardWebView", ad)
                .put("webViewType", webViewType + "")
                .sendAdEvent();
    }

    @Override
    public void btnClick(int webViewType, JSONObject json) {
        if (PatchProxy.proxy(new Object[]{new Integer(webViewType), json}, this, changeQuickRedirect, false, 1741, new Class[]{Integer.TYPE, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
    }

    @Override
    public void imgClick(int webViewType, JSONObject json) {
        if (PatchProxy.proxy(new Object[]{new Integer(webViewType), json}, this, changeQuickRedirect, false, 1742, new Class[]{Integer.TYPE, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
    }

    @Override
    public void hasNoTimes(int webViewType, JSONObject json) {
        if (PatchProxy.proxy(new Object[]{new Integer(webViewType), json}, this, changeQuickRedirect, false, 1743, new Class[]{Integer.TYPE, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
    }

    @Override
    public void userStartBtn(int webViewType, JSONObject json) {
        if (PatchProxy.proxy(new Object[]{new Integer(webViewType), json}, this, changeQuickRedirect, false, 1744, new Class[]{Integer.TYPE, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
    }

    /**
     * 落地页跳转
     */
    @Override
    public void jump2Land(int webViewType, JSONObject json) {
        if (PatchProxy.proxy(new Object[]{new Integer(webViewType), json}, this, changeQuickRedirect, false, 1745, new Class[]{Integer.TYPE, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }

        if (ad == null && this.controller != null) {
            try {
                String url;
                //兼容src没有协议头的情况
                if (json.getString("jumpUrl").startsWith("//")) {
                    url = "http:" + json.getString("jumpUrl");
                } else {
                    url = json.getString("jumpUrl");
                }
                FoxBaseLogUtils.v("land page url:" + url);
                controller.jump2Land(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Each jump gets a fresh random key, which is passed to FoxActivity together with the slot
        // id and URL.
        String cacheKey = UUID.randomUUID().toString();
        switch (webViewType) {
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
            case 300:
                try {
                    String url;
                    //兼容src没有协议头的情况
                    if (json.getString("jumpUrl").startsWith("//")) {
                        url = "http:" + json.getString("jumpUrl");
                    } else {
                        url = json.getString("jumpUrl");
                    }
                    FoxBaseLogUtils.vTag("AdCallBackImpl", url);
                    // The landing page opens in FoxActivity, started from the application context;
                    // the event is logged only after the start call returns.
                    FoxActivity.startWithAdId(AppContext.getContext(), cacheKey, ad.getSlotId(), url, 8);

                    StatsLogger.ofEvent("jump2Land", ad)
                            .put("webViewType", webViewType + "")
                            .put("url", "" + url)
                            .sendAdEvent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Reward pages use jumpUrl exactly as given, with no // handling; download links go to
            // TuiaUtil.downloadAndInstall with the URL from HttpUrlUtil.getApkUrl, and other URLs
            // load inside the reward web view.
            case Ad.DIALOG_AD_TYPE_REWARD:
                try {
                    String url = json.getString("jumpUrl");
                    FoxBaseLogUtils.vTag("AdCallBackImpl", url);
                    if (HttpUrlUtil.checkURLIsDownload(url)) {

                        TuiaUtil.downloadAndInstall(activity, ad == null ? "" : ad.getSlotId(), HttpUrlUtil.getApkUrl(url));

                    } else {
                        if (ad != null && ad.getRewardDialog() != null) {
                            ad.getRewardWebView().loadUrl(url);

                        }
                    }

                    // A missing jumpUrl skips this event, because the exception jumps past it.
                    StatsLogger.ofEvent("jump2Land", ad)
                            .put("webViewType", webViewType + "")
                            .put("url", "" + url)
                            .sendAdEvent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    public void myPrize(int webViewType, JSONObject json) {
        if (PatchProxy.proxy(new Object[]{new Integer(webViewType), json}, this, changeQuickRedirect, false, 1746, new Class[]{Integer.TYPE, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
                // The activity and reward types only show a toast; only type 300 opens the prize
                // page.
                ToastUtil.show("弹窗式不支持当前操作");
                break;
            case Ad.DIALOG_AD_TYPE_REWARD:
                ToastUtil.show("奖励弹窗不支持当前操作");
                break;
            case 300:
                try {
                    String url;
                    //兼容src没有协议头的情况
                    if (json.getString("jumpUrl").startsWith("//")) {
                        url = "http:" + json.getString("jumpUrl");
                    } else {
                        url = json.getString("jumpUrl");
                    }

                    // The cast expects the Ad's prize dialog to be a MyPrizeDialog; when there is
                    // none, only the event is logged.
                    final MyPrizeDialog myPrizeDialog = (MyPrizeDialog) ad.getMyPrizeDialog();

                    if (myPrizeDialog != null) {
                        myPrizeDialog.show();
                        final String finalUrl = url;
                        final MyPrizeDialog finalMyPrizeDialog = myPrizeDialog;
                        // The page is loaded through the dialog's own postDelayed, 100 ms after
                        // show(), not in the same step.
                        myPrizeDialog.postDelayed(new Runnable() {
                            public ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void run() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1750, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                finalMyPrizeDialog.loadPage(finalUrl);
                            }
                        }, 100);
                    }
                    // The URL logged here is the one after the // normalization.
                    StatsLogger.ofEvent("myPrize", ad)
                            .put("webViewType", webViewType + "")
                            .put("url", "" + url)
                            .sendAdEvent();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void changeActivity(int webViewType, JSONObject json) {
        if (PatchProxy.proxy(new Object[]{new Integer(webViewType), json}, this, changeQuickRedirect, false, 1747, new Class[]{Integer.TYPE, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
            case 300:
                AdWebView activityWebView = ad.getActivityWebView();
                AdWebView insertWebView = ad.getInsertWebView();

                try {
                    String userType = json.getString("userType");

                    // The H5 userType is appended to the engine URL as a query parameter, e.g.
                    // userType "2" adds &userType=2; both web views that exist load the same URL.
                    String url = ad.getMoreEngineUrl() + "&userType=" + userType;
                    if (activityWebView != null) {
                        activityWebView.loadUrl(url);
                        if (ad.getActivityWebViewClient() != null) {
                            ad.getActivityWebViewClient().setClearHistoryAfterLoad(true);
                        }
                    }
                    if (insertWebView != null) {
                        insertWebView.loadUrl(url);
                        if (ad.getInsertAdWebViewClient() != null) {
                            ad.getInsertAdWebViewClient().setClearHistoryAfterLoad(true);
                        }
                    }
                } catch (Exception e) {
                    // If userType is missing, or anything above throws, both web views fall back
                    // to the bare engine URL and their clients get the same history flag.
                    e.printStackTrace();
                    String url = ad.getMoreEngineUrl();
                    if (activityWebView != null) {
                        activityWebView.loadUrl(url);
                        if (ad.getActivityWebViewClient() != null) {
                            ad.getActivityWebViewClient().setClearHistoryAfterLoad(true);
                        }
                    }
                    if (insertWebView != null) {
                        insertWebView.loadUrl(url);
                        if (ad.getInsertAdWebViewClient() != null) {
                            ad.getInsertAdWebViewClient().setClearHistoryAfterLoad(true);
                        }
                    }
                }
                break;
        }
        // Logged for every type once the activity check passes, including types that did nothing.
        StatsLogger.ofEvent("changeActivity", ad)
                .put("webViewType", webViewType + "")
                .sendAdEvent();
    }

    @Override
    public void setRewardShow(boolean rewardShow) {
        if (PatchProxy.proxy(new Object[]{new Byte(rewardShow ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1748, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Only Ad mode records the state; in controller mode the call does nothing.
        if (ad != null) {
            ad.setRewadShow(rewardShow);
        }
    }

    /**
     * 设置落地页状态
     */
    @Override
    public void setLandPageShow(boolean landShow) {
        if (PatchProxy.proxy(new Object[]{new Byte(landShow ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1749, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Stored on the Ad for other code to read; ignored in controller mode.
        if (ad != null) {
            ad.setLandPageShow(landShow);
        }
    }
}
