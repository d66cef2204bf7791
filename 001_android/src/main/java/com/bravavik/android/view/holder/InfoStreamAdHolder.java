/*
 * Requests one information-stream ad from the configured host and hands a filled FoxInfoStreamView
 * to the caller's listener. Every loadInfoAd overload funnels into the four-argument one. That
 * overload records whether a live Activity was given, then calls requestInfoAd, which falls back
 * to the application context, resolves the keys, signs the request and posts it. On a good
 * response the callback fills the view and reports success. Validation failures, server errors and
 * thrown exceptions all go through notifyInfoError. The view, listener and keys stay in fields
 * between calls, so sendMessage and destroy act on the view built by the latest load.
 */
package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.view.FoxInfoStreamView;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.bean.FoxResponseBean;

public class InfoStreamAdHolder implements FoxNativeInfoHolder {
    private FoxNativeInfoHolder.LoadInfoAdListener adListener;
    private Context context;
    FoxInfoStreamView infoStreamView;
    private String appKey;
    private String appSecret;


    private FoxResponseBean.DataBean responseData;
    /**
     * True only when the latest load got an Activity that was not finishing; it alone decides
     * whether isSupportApk=1 is sent.
     */
    private boolean activityValid = false;

    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void loadInfoAd(int adslot_id, @NonNull LoadInfoAdListener adListener) {
        loadInfoAd(null, adslot_id, "", adListener);
    }

    @Override
    public void loadInfoAd(int adslot_id, String userId, @NonNull LoadInfoAdListener adListener) {
        loadInfoAd(null, adslot_id, userId, adListener);
    }

    @Override
    public void loadInfoAd(Activity activity, int adslot_id, @NonNull LoadInfoAdListener adListener) {
        loadInfoAd(activity, adslot_id, "", adListener);
    }

    @Override
    public void loadInfoAd(Activity activity, int adslot_id, String userId, @NonNull LoadInfoAdListener adListener) {
        // A null or finishing Activity leaves context unchanged, so a context stored by an earlier
        // valid call is reused; only the flag is cleared.
        if (activity != null && !activity.isFinishing()) {
            this.context = activity;
            activityValid = true;
        } else {
            activityValid = false;
        }
        this.adListener = adListener;
        requestInfoAd(adslot_id, userId);
    }

    /**
     * Builds a fresh view for each call, so a view returned by an earlier load is no longer the
     * one that sendMessage and destroy reach.
     */
    private void requestInfoAd(int adslot_id, String userId) {
        if (context == null) {
            context = AppContext.getContext();
        }
        infoStreamView = new FoxInfoStreamView(context);
        infoStreamView.setAdListener(adListener);
        // Final copies tie this request's callbacks to this view and listener, even if a later
        // load replaces the fields before the response arrives.
        final FoxInfoStreamView requestView = infoStreamView;
        final LoadInfoAdListener requestListener = adListener;
        try {
            // Keys from setConfigInfo take priority. If either one is empty, both are replaced
            // together with the defaults from DeviceInfoUtils.
            if (DeviceInfoUtils.isStringEmpty(appKey) || DeviceInfoUtils.isStringEmpty(appSecret)) {
                appKey = DeviceInfoUtils.getAppKey();
                appSecret = DeviceInfoUtils.getAppSecret();
            }
            // An adslot_id of 0 counts as missing; this check runs after the fallback, so it fails
            // only when neither source supplied both keys.
            if (adslot_id == 0 || DeviceInfoUtils.isStringEmpty(appKey) || DeviceInfoUtils.isStringEmpty(appSecret)) {
                notifyInfoError(adListener, FoxSDKError.INVALID_PARAM.getCode(), "adslot_id\u6216appKey\u6216appSecret\u53c2\u6570\u4e3a\u7a7a");
                return;
            }
            //加密串,注意顺序
            String md = DeviceInfoUtils.buildMdRequest(String.valueOf(adslot_id));
            // Math.random() is in [0,1), so the product is in [100000, 1000000) and the cast
            // yields a six-digit nonce; for example 0.5 gives 5.5 * 100000 = 550000.
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            long timestamp = System.currentTimeMillis();

            // The secret appears only inside the SHA-1 digest and is not sent as a parameter,
            // while md, nonce and timestamp are sent in the clear next to the signature.
            String signText = "appSecret=" + this.appSecret + "&md=" + md + "&nonce="
                    + nonce + "&timestamp=" + timestamp;
            String signature = DeviceInfoUtils.sha1Hex(signText);

            String mDeviceId = DeviceInfoUtils.getImei();


            PostRequest postRequest = OkGo.post(AutoConfig.getConfigHostUrl());

            //设置请求参数
            postRequest.params("adslotId", adslot_id)
                    .params("appKey", appKey)
                    .params("md", md)
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", signature)
                    .params("isimageUrl", "1")
                    .params("sourceType", "1")
                    .params("device_id", "" + mDeviceId)
                    .params("slotAccessType", 0);
            if (!DeviceInfoUtils.isStringEmpty(userId)) {
                postRequest.params("userId", userId);
            }
            if (activityValid) {
                postRequest.params("isSupportApk", "1");
            }
            postRequest.execute(new ServingCallback(true) {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean data) {
                    responseData = data;
                    // A URL ending in .apk is left unchanged; otherwise userId is joined with & if
                    // a query exists or ? if not, so "h/a?x=1" with userId "u b" becomes
                    // "h/a?x=1&userId=u%20b".
                    if (!DeviceInfoUtils.isStringEmpty(userId)) {
                        if (data.getActivityUrl().endsWith(".apk")) {
                        }else  if(data.getActivityUrl().contains("?")){
                            responseData.setActivityUrl(data.getActivityUrl() + "&userId=" + Uri.encode(userId));
                        }else{
                            responseData.setActivityUrl(data.getActivityUrl() + "?userId=" + Uri.encode(userId));
                        }
                    }
                    if (requestView != null) {
                        requestView.setData(responseData);
                        requestView.setIs_clicked(false);
                        requestView.dealViewUI(responseData);
                        requestView.setSlotId(adslot_id);
                    }
                    if (requestListener != null) {
                        requestListener.infoAdSuccess(requestView);
                    }
                }

                @Override
                public void onServingDataError(int errorType, String errorMsg) {
                    notifyInfoError(requestListener, errorType, errorMsg);
                }
            });

        } catch (Exception e) {
            // Anything thrown while building or sending the request is reported with code 300 and
            // the exception's message to the current listener field.
            notifyInfoError(adListener, 300, e.getMessage());
        }
    }

    /**
     * Calls onError and then onFailedToReceiveAd with the same message; with a null listener the
     * error is dropped.
     */
    private void notifyInfoError(LoadInfoAdListener adListener, int code, String msg) {
        if (adListener != null) {
            adListener.onError(msg);
            adListener.onFailedToReceiveAd(code, msg);
        }
    }

    @Override
    public void sendMessage(int code, String message) {
        // Before the first load there is no view, and the message is ignored.
        if (null != infoStreamView)
            infoStreamView.sendMessage(code, message);
    }

    @Override
    public void destroy() {
        // Only the view from the latest load is destroyed.
        if (infoStreamView != null) {
            infoStreamView.destroy();
        }

    }


}
