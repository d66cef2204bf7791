/*
 * Loads a text-link ad into a FoxTextLinkView. The loadInfoAd overloads fill in a null activity or
 * an empty userId and all lead to requestAds. requestAds builds a new view, bumps a persisted
 * exposure counter, resolves and checks the keys, signs the request, and passes a ServingCallback.
 * On success the response fills the view, the final activity URL is recorded through
 * AdReportUtils, and the view is handed to the listener; errors go through reportError. destroy
 * releases only the most recently built view.
 */
package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.view.FoxTextLinkView;
import com.bravavik.android.view.interfaces.FoxTextLinkHolder;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.AdReportUtils;
import com.bravavik.android.view.bean.FoxResponseBean;

/**
 * 文本链view实现类
 */
public class FoxTextLinkHolderImpl implements FoxTextLinkHolder {

    private String appKey;
    /**
     * This field is read when the callback fires, so an answer to an earlier request reaches
     * whichever listener the latest loadInfoAd stored.
     */
    private LoadInfoAdListener listener;
    private String appSecret;
    private Context context;
    /**
     * True only when the last loadInfoAd got a live, non-finishing activity; it decides whether
     * isSupportApk=1 joins the request.
     */
    private boolean supportsApk = false;
    private FoxResponseBean.DataBean responseData;
    /**
     * Replaced on every request. The callback fills whichever view is current when the response
     * arrives, and destroy reaches only this one.
     */
    FoxTextLinkView textLinkView;

    /**
     * 配置多媒体返回的appKey and appSecret
     *
     * @param key
     * @param secret
     */
    @Override
    public void setConfigInfo(String key, String secret) {
        // These keys take priority. requestAds loads the StringUtils defaults into both fields
        // only when either one is empty.
        appKey = key;
        appSecret = secret;
    }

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
        // A null or finishing activity leaves any earlier stored context in place. The application
        // context is used only when none was ever stored.
        if (activity != null && !activity.isFinishing()) {
            this.context = activity;
            supportsApk = true;
        } else {
            supportsApk = false;
        }
        this.listener = listener;
        requestAds(adSlotId, userId);
    }

    private void requestAds(final int adSlotId, final String userId) {
        if (context == null) {
            context = AppContext.getContext();
        }

        // The view is built before the try, so even a request that is rejected still builds one.
        // The listener is attached before any result can arrive.
        textLinkView = new FoxTextLinkView(context);
        textLinkView.setAdListener(listener);

        try {
            // The count is sent as read and then saved plus one: a first request sends
            // deviceSlotExpCount=1 and leaves 2 stored. Because this happens before the key
            // checks, rejected requests also bump the counter.
            int deviceSlotExpCount = FoxBaseSPUtils.getInstance().getInt("text_link_exposure_count", 1);
            FoxBaseSPUtils.getInstance().setInt("text_link_exposure_count", deviceSlotExpCount+1);
            if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                appKey = StringUtils.getAppKey();
                appSecret = StringUtils.getAppSecret();
            }
            // A zero slot id, or keys still empty after the fallback, gives the listener code 101;
            // no request is built.
            if (adSlotId == 0 || StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                reportError(listener, 101, "adslot_id或appKey或appSecret参数为空");
                return;
            }
            String md = StringUtils.encode(String.valueOf(adSlotId));

            // Gives a six-digit nonce from 100000 to 999999; for example, Math.random() = 0.25
            // gives (2.25 + 1) * 100000 = 325000.
            final int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            final long timestamp = System.currentTimeMillis();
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
                    .a("deviceSlotExpCount", deviceSlotExpCount)
                    .a("slotAccessType", 0);

            if (!StringUtils.isEmpty(userId)) {
                httpRequest = httpRequest.a("userId", userId);
            }
            if (supportsApk) {
                httpRequest = httpRequest.a("isSupportApk", "1");
            }

            httpRequest.a(new ServingCallback(true) {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean dataBean) {
                    responseData = dataBean;
                    // The userId is appended only to activity URLs that do not end in .apk: "page"
                    // becomes "page?userId=u1", and "page?a=1" becomes "page?a=1&userId=u1".
                    // responseData and dataBean are the same object.
                    if (!StringUtils.isEmpty(userId) && !dataBean.getActivityUrl().endsWith(".apk")) {
                        if (dataBean.getActivityUrl().contains("?")) {
                            responseData.setActivityUrl(dataBean.getActivityUrl() + "&userId=" + userId);
                        } else {
                            responseData.setActivityUrl(dataBean.getActivityUrl() + "?userId=" + userId);
                        }
                    }
                    if (textLinkView != null) {
                        // The URL is recorded after any userId has been appended, keyed by the
                        // slot id as a string.
                        AdReportUtils.recordActivityUrl(String.valueOf(adSlotId), responseData.getActivityUrl());
                        textLinkView.setData(responseData);
                        // Each response resets the click flag and redraws the view from the new
                        // data before the view reaches the listener.
                        textLinkView.setIs_clicked(false);
                        textLinkView.dealViewUI(responseData);
                        textLinkView.setSlotId(String.valueOf(adSlotId));
                        if (listener != null) {
                            listener.infoAdSuccess(textLinkView);
                        }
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
     * Fires onError(message) first, then onFailedToReceiveAd(code, message). Without a listener
     * the failure is dropped.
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
        // Only the latest view is destroyed. The context is then cleared, so a later load uses the
        // supplied activity or the application context.
        if (textLinkView != null) {
            textLinkView.destroy();
        }
        context = null;
    }

}
