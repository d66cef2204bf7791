/*
 * Receives the calls that ad web pages make through the JS bridge and turns them into native
 * actions on the ad's dialogs and web views. Built from an Ad, it keeps the ad's activity and
 * reward dialogs, callback and host activity. Built from a PopupActivityController, it keeps only
 * that controller, so activity stays null and only modalClose and jump2Land do anything, by
 * handing off to the controller. Most handlers first return if the host activity is missing or
 * finishing, then branch on webViewType, and several send a StatsLogger event named after the
 * method. Errors while reading the page's JSON are reported to CrashHandler and swallowed.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.AssetReader;
import com.bravavik.android.base.util.ToastUtil;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.bravavik.android.nativead.util.HttpUrlUtil;
import com.bravavik.android.nativead.util.TuiaUtil;
import com.bravavik.android.view.FoxActivity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class H5CallBackImpl implements H5CallBack {
    private PopupActivityController popupActivityController;
    private Ad ad;
    /**
     * Copied from the ad at construction, so a dialog the ad creates later is not seen here.
     */
    BasePopupView activityDialog;
    BasePopupView rewardDialog;

    private AdCallBack adCallBack;
    private Activity activity;

    /**
     * Controller mode: ad and activity stay null, so the activity guard in most handlers returns
     * at once.
     */
    public H5CallBackImpl(PopupActivityController popupActivityController) {
        this.popupActivityController = popupActivityController;
    }

    /**
     * Ad mode: the ad must be non-null, since its dialogs, callback and host activity are read
     * here.
     */
    public H5CallBackImpl(Ad ad) {
        this.ad = ad;
        activityDialog = ad.getActivityDialog();
        rewardDialog = ad.getRewardDialog();
        adCallBack = ad.getAdCallBack();
        activity = ad.getActivity();
    }

    @Override
    public void initRewardWebView(final int webViewType, final JSONObject data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
            case 300:
                // Reads the reward page template from assets and fills it from the page's data
                // before loading it into the reward web view.
                String texts = AssetReader.readAsset("fox_web_reward.html", "utf-8");
                try {
                    String html = TuiaUtil.replaceRewardHtml(texts, data);
                    FoxBaseLogUtils.vTag("AdCallBackImpl", html);
                    // The ad's activity host is the base URL, so relative links and resources in
                    // the generated HTML resolve against it.
                    ad.getRewardWebView().loadDataWithBaseURL(ad.getActivityHost(), html, "text/HTML", "UTF-8", null);
                    // The field is typed BasePopupView, so the flag and the hidden reward view
                    // apply only to an AdRewardDialog.
                    if (rewardDialog instanceof AdRewardDialog) {
                        ((AdRewardDialog) rewardDialog).setPrepareShow(true);
                        if (((AdRewardDialog) rewardDialog).getBack() != null)
                            ((AdRewardDialog) rewardDialog).getBack().setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    CrashHandler.reportCachedError(e);
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Sent for every webViewType that passes the activity guard, including types the switch
        // ignores.
        StatsLogger.ofEvent("initRewardWebView", ad).put("webViewType", webViewType + "").sendAdEvent();
    }

    @Override
    public void btnClick(int webViewType, JSONObject data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
    }

    @Override
    public void imgClick(int webViewType, JSONObject data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

    }

    @Override
    public void modalShow(final int webViewType, JSONObject data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            // Both the activity type and type 300 show the reward dialog; other types only log the
            // event.
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
            case 300:
                if (rewardDialog != null) {
                    rewardDialog.show();
                }
                break;
            default:
                break;
        }
        StatsLogger.ofEvent("modalShow", ad).put("webViewType", webViewType + "").sendAdEvent();
    }

    @Override
    public void modalClose(final int webViewType, JSONObject data) {
        // With no ad, closing goes to the controller before the activity guard, which would
        // otherwise return because activity is null in that mode.
        if (ad == null && popupActivityController != null) {
            popupActivityController.popupClose();
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
                // Blanks the activity web view and drops its back history before dismissing, so
                // the earlier page is not left loaded in it.
                if (activityDialog != null && activityDialog.isShow()) {
                    if (ad != null && ad.getActivityWebView() != null) {
                        ad.getActivityWebView().loadUrl("about:blank");
                        ad.getActivityWebView().clearHistory();
                    }
                    activityDialog.dismiss();
                }
                break;
            case Ad.DIALOG_AD_TYPE_REWARD:
            case 300:
                if (rewardDialog != null && rewardDialog.isShow()) {
                    rewardDialog.dismiss();
                }
                break;
            default:
                break;
        }
        // Sent after any branch, even when no dialog was showing.
        StatsLogger.ofEvent("modalClose", ad).put("webViewType", webViewType + "").sendAdEvent();


    }

    @Override
    public void hasNoTimes(final int webViewType, JSONObject data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
    }

    @Override
    public void userStartBtn(final int webViewType, JSONObject data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
    }

    @Override
    public void jump2Land(int webViewType, JSONObject data) {
        // Controller mode takes the same jumpUrl rewrite as the activity branch below, but opens
        // the page through the controller.
        if (ad == null && popupActivityController != null) {
            try {
                String url = "";
                if (data.getString("jumpUrl").startsWith("//")) {
                    url = "http:" + data.getString("jumpUrl");
                } else {
                    url = data.getString("jumpUrl");
                }
                FoxBaseLogUtils.v("land page url:" + url);
                popupActivityController.jump2Land(url);
            } catch (JSONException e) {
                CrashHandler.reportCachedError(e);
                e.printStackTrace();
            }

            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A new id is made for each landing-page launch and passed to FoxActivity.
        final String requestId = UUID.randomUUID().toString();

        switch (webViewType) {
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
            case 300:
                try {
                    String url = "";
                    if (data.getString("jumpUrl").startsWith("//")) {
                        url = "http:" + data.getString("jumpUrl");
                    } else {
                        url = data.getString("jumpUrl");
                    }

                    FoxBaseLogUtils.vTag("AdCallBackImpl", url);

                    // Launches with the SDK's stored context and the ad's slot id, not with the
                    // host activity.
                    FoxActivity.startWithAdId(FoxBaseSdk.getContext(), requestId, ad.getSlotId(), url, FoxSDKType.NATIVE_AD.getCode());

                    StatsLogger.ofEvent("jump2Land", ad).put("webViewType", webViewType + "").put("url", url + "").sendAdEvent();
                } catch (JSONException e) {
                    CrashHandler.reportCachedError(e);
                    e.printStackTrace();
                }
                break;
            case Ad.DIALOG_AD_TYPE_REWARD:
                try {
                    // Unlike the activity branch, the reward URL is used as given, without the
                    // protocol-relative rewrite.
                    String url = data.getString("jumpUrl");

                    FoxBaseLogUtils.vTag("AdCallBackImpl", url);

                    // Download links go to TuiaUtil with the apk URL taken from the link. Other
                    // links load in the reward web view only with an http or https scheme, so
                    // "//host/path" is not loaded.
                    if (HttpUrlUtil.checkURLIsDownload(url)) {
                        TuiaUtil.downloadAndInstall(activity, ad != null ? ad.getSlotId() : "", HttpUrlUtil.getApkUrl(url));
                    } else {

                        if (ad != null && ad.getRewardDialog() != null && isWebUrl(url)) {
                            ad.getRewardWebView().loadUrl(url);
                        }
                    }

                    // Logged for both download and in-view links, and also when a link was not
                    // loaded.
                    StatsLogger.ofEvent("jump2Land", ad).put("webViewType", webViewType + "").put("url", url + "").sendAdEvent();
                } catch (JSONException e) {
                    CrashHandler.reportCachedError(e);
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void myPrize(int webViewType, JSONObject data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
                // Only type 300 opens the prize page; the other two dialog types just show a
                // toast.
                ToastUtil.show("弹窗式不支持当前操作");
                break;
            case Ad.DIALOG_AD_TYPE_REWARD:
                ToastUtil.show("奖励弹窗不支持当前操作");
                break;
            case 300:
                try {
                    String url = "";
                    if (data.getString("jumpUrl").startsWith("//")) {
                        url = "http:" + data.getString("jumpUrl");
                    } else {
                        url = data.getString("jumpUrl");
                    }

                    // The ad's prize dialog is cast to MyPrizeDialog; a null dialog skips the page
                    // load but the event is still logged.
                    final MyPrizeDialog myPrizeDialog = (MyPrizeDialog) ad.getMyPrizeDialog();
                    if (myPrizeDialog != null) {
                        myPrizeDialog.show();
                        final String finalUrl = url;
                        // loadPage runs 100 ms later through the dialog view's queue rather than
                        // straight after show().
                        myPrizeDialog.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myPrizeDialog.loadPage(finalUrl);
                            }
                        }, 100);
                    }

                    StatsLogger.ofEvent("myPrize", ad).put("webViewType", webViewType + "").put("url", url + "").sendAdEvent();
                } catch (JSONException e) {
                    CrashHandler.reportCachedError(e);
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void changeActivity(final int webViewType, JSONObject data) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case Ad.DIALOG_AD_TYPE_ACTIVITY:
            case 300:
                AdWebView activityWebView = ad.getActivityWebView();
                AdWebView insertWebView = ad.getInsertWebView();
                try {
                    // userType is required. If it is missing, or anything below throws, the catch
                    // reloads the same web views with the bare more-engine URL.
                    String userType = data.getString("userType");

                    String more = ad.getMoreEngineUrl() + "&userType=" + userType;
                    if (activityWebView != null) {
                        activityWebView.loadUrl(more);
                        if (ad.getActivityWebViewClient() != null) {
                            // The client's clear-history-after-load flag is set only when that web
                            // view was given the new URL.
                            ad.getActivityWebViewClient().setClearHistoryAfterLoad(true);
                        }
                    }
                    if (insertWebView != null) {
                        insertWebView.loadUrl(more);
                        if (ad.getInsertAdWebViewClient() != null) {
                            ad.getInsertAdWebViewClient().setClearHistoryAfterLoad(true);
                        }
                    }
                } catch (Exception e) {
                    CrashHandler.reportCachedError(e);
                    e.printStackTrace();
                    String more = ad.getMoreEngineUrl();

                    if (activityWebView != null) {
                        activityWebView.loadUrl(more);
                        if (ad.getActivityWebViewClient() != null) {
                            ad.getActivityWebViewClient().setClearHistoryAfterLoad(true);
                        }
                    }
                    if (insertWebView != null) {
                        insertWebView.loadUrl(more);
                        if (ad.getInsertAdWebViewClient() != null) {
                            ad.getInsertAdWebViewClient().setClearHistoryAfterLoad(true);
                        }
                    }
                }

                break;
            // The reward type changes nothing but still sends the event below.
            case Ad.DIALOG_AD_TYPE_REWARD:
                break;
            default:
                break;
        }

        StatsLogger.ofEvent("changeActivity", ad).put("webViewType", webViewType + "").sendAdEvent();
    }

    @Override
    public void setRewardShow(boolean flag) {
        if (ad != null) {
            ad.setRewadShow(flag);
        }
    }

    @Override
    public void setLandPageShow(boolean flag) {
        if (ad != null) {
            ad.setLandPageShow(flag);
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }


}
