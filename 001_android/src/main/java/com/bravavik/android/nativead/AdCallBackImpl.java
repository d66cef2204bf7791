package com.bravavik.android.nativead;

import android.app.Activity;
import android.view.View;

import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.util.AssetReader;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.ReportHelper;
import com.bravavik.android.base.util.ToastUtils;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;
import com.bravavik.android.nativead.util.DeepLinkUtils;
import com.bravavik.android.nativead.util.DeviceScreenUtils;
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

    public static ChangeQuickRedirect changeQuickRedirect;

    private Ad ad;
    private AdCallBack adCallBack;
    private Activity activity;

    BasePopupView activityDialog;
    BasePopupView rewardDialog;
    private PopupActivityController controller;

    public AdCallBackImpl(PopupActivityController controller) {
        this.controller = controller;
    }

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
        if (PatchProxy.proxy(new Object[]{new Integer(webViewType), json}, this, changeQuickRedirect, false, 1738, new Class[]{Integer.TYPE, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        if (ad == null && controller != null) {
            controller.popupClose();
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (webViewType) {
            case 100:
                if (activityDialog != null && activityDialog.p()) {
                    //关闭时置空
                    if (ad != null && ad.getActivityWebView() != null) {
                        ad.getActivityWebView().loadUrl("about:blank");
                        ad.getActivityWebView().clearHistory();
                    }
                    activityDialog.n();
                }

                break;
            case 200:
            case 300:
                if (rewardDialog != null && rewardDialog.p()) {
                    rewardDialog.n();
                }

                break;
        }
        ReportHelper.forEvent("modalClose", ad)
                .addParam("webViewType", webViewType + "")
                .sendEventLog();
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
            case 100:
            case 300:
                if (rewardDialog != null) {
                    rewardDialog.e();
                }
                break;
        }
        ReportHelper.forEvent("modalShow", ad)
                .addParam("webViewType", webViewType + "")
                .sendEventLog();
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
            case 100:
            case 300:
                String jsonTemplate = AssetReader.readAsset("fox_web_reward.html", "utf-8");
                try {
                    String dataJson = DeviceScreenUtils.fillTemplate(jsonTemplate, json);
                    FoxBaseLogUtils.vTag("AdCallBackImpl", dataJson);
                    ad.getRewardWebView().loadDataWithBaseURL(ad.getActivityHost(), dataJson, "text/HTML", "UTF-8", null);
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

        ReportHelper.forEvent("initRewardWebView", ad)
                .addParam("webViewType", webViewType + "")
                .sendEventLog();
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
        String cacheKey = UUID.randomUUID().toString();
        switch (webViewType) {
            case 100:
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
                    FoxActivity.startAdActivity(AppContext.getContext(), cacheKey, ad.getSlotId(), url, 8);

                    ReportHelper.forEvent("jump2Land", ad)
                            .addParam("webViewType", webViewType + "")
                            .addParam("url", "" + url)
                            .sendEventLog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 200:
                try {
                    String url = json.getString("jumpUrl");
                    FoxBaseLogUtils.vTag("AdCallBackImpl", url);
                    if (DeepLinkUtils.isDeepLink(url)) {

                        DeviceScreenUtils.openDeepLink(activity, ad == null ? "" : ad.getSlotId(), DeepLinkUtils.toDeepLink(url));

                    } else {
                        if (ad != null && ad.getRewardDialog() != null) {
                            ad.getRewardWebView().loadUrl(url);

                        }
                    }

                    ReportHelper.forEvent("jump2Land", ad)
                            .addParam("webViewType", webViewType + "")
                            .addParam("url", "" + url)
                            .sendEventLog();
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
            case 100:
                ToastUtils.show("弹窗式不支持当前操作");
                break;
            case 200:
                ToastUtils.show("奖励弹窗不支持当前操作");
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

                    final AdMyPrizeDialog myPrizeDialog = (AdMyPrizeDialog) ad.getMyPrizeDialog();

                    if (myPrizeDialog != null) {
                        myPrizeDialog.e();
                        final String finalUrl = url;
                        final AdMyPrizeDialog finalMyPrizeDialog = myPrizeDialog;
                        myPrizeDialog.postDelayed(new Runnable() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void run() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1750, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                finalMyPrizeDialog.loadUrl(finalUrl);
                            }
                        }, 100);
                    }
                    ReportHelper.forEvent("myPrize", ad)
                            .addParam("webViewType", webViewType + "")
                            .addParam("url", "" + url)
                            .sendEventLog();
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
            case 100:
            case 300:
                AdWebView activityWebView = ad.getActivityWebView();
                AdWebView insertWebView = ad.getInsertWebView();

                try {
                    String userType = json.getString("userType");

                    String url = ad.getMoreEngineUrl() + "&userType=" + userType;
                    if (activityWebView != null) {
                        activityWebView.loadUrl(url);
                        if (ad.getActivityWebViewClient() != null) {
                            ad.getActivityWebViewClient().setClearHistoryPending(true);
                        }
                    }
                    if (insertWebView != null) {
                        insertWebView.loadUrl(url);
                        if (ad.getInsertAdWebViewClient() != null) {
                            ad.getInsertAdWebViewClient().setClearHistoryPending(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String url = ad.getMoreEngineUrl();
                    if (activityWebView != null) {
                        activityWebView.loadUrl(url);
                        if (ad.getActivityWebViewClient() != null) {
                            ad.getActivityWebViewClient().setClearHistoryPending(true);
                        }
                    }
                    if (insertWebView != null) {
                        insertWebView.loadUrl(url);
                        if (ad.getInsertAdWebViewClient() != null) {
                            ad.getInsertAdWebViewClient().setClearHistoryPending(true);
                        }
                    }
                }
                break;
        }
        ReportHelper.forEvent("changeActivity", ad)
                .addParam("webViewType", webViewType + "")
                .sendEventLog();
    }

    @Override
    public void setRewardShow(boolean rewardShow) {
        if (PatchProxy.proxy(new Object[]{new Byte(rewardShow ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1748, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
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
        if (ad != null) {
            ad.setLandPageShow(landShow);
        }
    }
}
