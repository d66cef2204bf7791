/*
 * Loads one template info-feed ad per call. The loadInfoAd overloads fill in a null activity or an
 * empty userId and all lead to requestAds. requestAds resolves the keys, signs adslotId, nonce and
 * timestamp with the app secret, and passes a ServingCallback. On success the returned bean is
 * wrapped in a TempletInfoFeedAdImpl and handed to the listener; failures and thrown exceptions go
 * through reportError. Every ad built is also kept in allAds so destroy can reach them all.
 */
package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.feed.TempletInfoFeedAdImpl;
import com.bravavik.android.view.interfaces.IFoxTempletInfoFeedAd;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.AdEventCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息流模板广告holder，继承接口FoxTempletInfoFeedHolder
 */
public class FoxTempletInfoFeedHolderImpl implements FoxTempletInfoFeedHolder {

    private Context context;
    /**
     * This field is read when the callback fires, not when the request is made. So if loadInfoAd
     * is called again before an earlier response arrives, that earlier response goes to the newer
     * listener.
     */
    private LoadInfoAdListener listener;
    /**
     * True only when the last loadInfoAd got a live, non-finishing activity; it decides whether
     * isSupportApk=1 joins the request.
     */
    private boolean activityValid = false;
    private String appKey;
    private String appSecret;

    private FoxResponseBean.DataBean responseData;
    List<IFoxTempletInfoFeedAd> adList;

    /**
     * Keys set here take priority. requestAds loads the StringUtils defaults into both fields only
     * when either one is empty.
     */
    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * Holds every ad built by any request, across calls, so destroy can still reach ads the caller
     * has already received.
     */
    List<IFoxTempletInfoFeedAd> allAds = new ArrayList<>();

    @Override
    public void loadInfoAd(int adSlotId, @NonNull LoadInfoAdListener listener) {
        loadInfoAd(null, adSlotId, "", listener);
    }

    @Override
    public void loadInfoAd(int adSlotId, String userId, @NonNull LoadInfoAdListener listener) {
        loadInfoAd(null, adSlotId, userId, listener);
    }

    @Override
    public void loadInfoAd(Activity activity, int adSlotId, @NonNull LoadInfoAdListener listener) {
        loadInfoAd(activity, adSlotId, "", listener);
    }

    @Override
    public void loadInfoAd(Activity activity, int adSlotId, String userId, @NonNull LoadInfoAdListener listener) {
        // A null or finishing activity leaves any earlier stored context in place. requestAds
        // falls back to the application context only when none was ever stored.
        if (activity != null && !activity.isFinishing()) {
            this.context = activity;
            activityValid = true;
        } else {
            activityValid = false;
        }
        this.listener = listener;
        requestAds(adSlotId, userId);
    }

    private void requestAds(final int adSlotId, final String userId) {
        if (null == context) {
            context = AppContext.getContext();
        }

        // A new list per request, so a list passed to an earlier infoAdSuccess stays as it was.
        adList = new ArrayList<>();
        try {
            if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                appKey = StringUtils.getAppKey();
                appSecret = StringUtils.getAppSecret();
            }
            // A zero slot id is rejected, as are keys that are still empty after the fallback. In
            // that case the listener gets code 101 and no request is built.
            if (adSlotId == 0 || StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                reportError(listener, 101, "adslot_id或appKey或appSecret参数为空");
                return;
            }
            String md = StringUtils.encode(String.valueOf(adSlotId));

            // Gives a six-digit nonce from 100000 to 999999; for example, Math.random() = 0.5
            // gives (4.5 + 1) * 100000 = 550000.
            final int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            final long timestamp = System.currentTimeMillis();
            // The signed text joins appSecret, md, nonce and timestamp in this fixed order. The
            // secret itself is not among the listed request parameters; only appKey and the
            // signature are.
            String signature = StringUtils.sign("appSecret=" + appSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp);
            String deviceId = StringUtils.getDeviceId();


            com.bravavik.android.base.okgo.request.b httpRequest = com.bravavik.android.base.okgo.a.b(AutoConfig.getConfigHostUrl())
                    .a("adslotId", adSlotId)
                    .a("appKey", appKey)
                    .a("md", md)
                    .a("timestamp", timestamp)
                    .a("nonce", nonce)
                    .a("signature", signature)
                    .a("isimageUrl", "1")
                    .a("sourceType", "1")
                    .a("device_id", "" + deviceId)
                    .a("specTemplateFlag", "1")
                    .a("slotAccessType", 0);

            if (!StringUtils.isEmpty(userId)) {
                httpRequest = httpRequest.a("userId", userId);
            }
            if (activityValid) {
                httpRequest = httpRequest.a("isSupportApk", "1");
            }
            httpRequest.a(new ServingCallback(true) {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean dataBean) {
                    responseData = dataBean;
                    // The userId is appended only to activity URLs that do not end in .apk: "page"
                    // becomes "page?userId=u1", and "page?a=1" becomes "page?a=1&userId=u1".
                    // Because responseData is the same object as dataBean, the bean itself is
                    // changed.
                    if (!StringUtils.isEmpty(userId) && !dataBean.getActivityUrl().endsWith(".apk")) {
                        if (dataBean.getActivityUrl().contains("?")) {
                            responseData.setActivityUrl(dataBean.getActivityUrl() + "&userId=" + userId);
                        } else {
                            responseData.setActivityUrl(dataBean.getActivityUrl() + "?userId=" + userId);
                        }
                    }

                    // The ad gets the same listener, the slot id as its position, and
                    // setReported(false) so each new ad starts unreported.
                    TempletInfoFeedAdImpl templetAdView = new TempletInfoFeedAdImpl(context);
                    templetAdView.setListener(listener);
                    templetAdView.setData(responseData);
                    templetAdView.setPosition(adSlotId);
                    templetAdView.setReported(false);

                    adList.add(templetAdView);
                    allAds.add(templetAdView);
                    if (listener != null) {
                        listener.infoAdSuccess(adList);
                    }
                }

                @Override
                public void onServingDataError(int errorCode, String errorMsg) {
                    reportError(listener, errorCode, errorMsg);
                }
            });
        } catch (Exception e) {
            // Any exception thrown while preparing the request reaches the listener as code 300,
            // carrying the exception message, which may be null.
            reportError(listener, 300, e.getMessage());
        }
    }

    /**
     * Each failure fires onError(message) first, then onFailedToReceiveAd(code, message). With no
     * listener the failure is dropped.
     */
    private void reportError(LoadInfoAdListener listener, int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onError(errorMsg);
            listener.onFailedToReceiveAd(errorCode, errorMsg);
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        try {
            // The context is cleared first, so a later load uses the supplied activity or the
            // application context. Any Exception thrown by an ad's destroy or by the release is
            // swallowed, which ends the loop at that ad.
            context = null;
            if (!StringUtils.isEmptyList(allAds)) {
                for (IFoxTempletInfoFeedAd ad : allAds) {
                    ad.destroy();
                }
            }
            AdEventCenter.getInstance().release();
        } catch (Exception e) {
        }
    }

}
