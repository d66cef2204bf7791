/*
 * Requests a splash ad and hands a FoxNewShView to the listener, showing either the server's
 * creative or an image the caller supplied. loadSplashAd clears any custom image and turns
 * downloads on. The loadCustomImage overloads store an image URL or a decoded Bitmap and turn
 * downloads off. All of them then call requestSplashAd, which resolves keys, signs the request and
 * posts the same parameters as the information-stream holder, without isSupportApk. The response
 * callback chooses the image source by the served sckId, sets the close-button and icon
 * visibility, and reports success. Failures go through notifySplashError.
 */
package com.bravavik.android.view.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.view.FoxNewShView;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.util.UrlUtils;

public class SplashAdHolder implements FoxNativeSplashHolder {
    private FoxNativeSplashHolder.LoadSplashAdListener adListener;
    private Context context;
    FoxNewShView splashView;
    private String appKey;
    private String appSecret;

    private FoxResponseBean.DataBean responseData;

    /**
     * customBitmap and customImageUrl are never both set; the response callback reads these fields
     * when it runs, not when the request is sent.
     */
    private Bitmap customBitmap;
    private String customImageUrl;

    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public void loadSplashAd(int adslot_id, @NonNull LoadSplashAdListener adListener) {
        loadSplashAd(adslot_id, "", adListener);
    }

    @Override
    public void loadSplashAd(int adslot_id, String userId, @NonNull LoadSplashAdListener adListener) {
        // Splash loads always use the application context; no Activity is accepted.
        context = AppContext.getContext();
        this.adListener = adListener;
        supportsDownload = true;
        customBitmap = null;
        customImageUrl = null;
        requestSplashAd(adslot_id, userId);
    }

    @Override
    public void loadCustomImage(int adslot_id, String userId, String imageUrl, @NonNull LoadSplashAdListener adListener) {
        // supportsDownload is cleared here. loadSplashAd sets it back to true.
        supportsDownload = false;
        this.adListener = adListener;
        // An empty imageUrl returns at once. No request is made and the listener gets error 201.
        if (DeviceInfoUtils.isStringEmpty(imageUrl)) {
            notifySplashError(adListener, 201, "\u7d20\u6750\u7684\u56fe\u7247\u5730\u5740\u6216\u8d44\u6e90\u6709\u8bef\uff01");
            return;
        }
        // Any string beginning with "http" is kept as a remote URL; anything else is treated as a
        // local file path and decoded now.
        if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
            customImageUrl = imageUrl;
            customBitmap = null;
        } else {
            // decodeFile returns null for a missing or undecodable file; a null bitmap here later
            // yields error 201 if the served sckId is 0.
            customBitmap = BitmapFactory.decodeFile(imageUrl);
            customImageUrl = null;
        }
        requestSplashAd(adslot_id, userId);
    }

    @Override
    public void loadCustomImage(int adslot_id,String userId, Bitmap bitmap, @NonNull LoadSplashAdListener adListener) {
        supportsDownload = false;
        this.adListener = adListener;
        customBitmap = bitmap;
        customImageUrl = null;
        requestSplashAd(adslot_id, userId);
    }

    @Override
    public void loadCustomImage(int adslot_id, String userId,int drawId, @NonNull LoadSplashAdListener adListener) {
        // The drawable is decoded from the application's resources; if decoding returns null, the
        // same error 201 path applies.
        loadCustomImage(adslot_id, userId,BitmapFactory.decodeResource(AppContext.getContext().getResources(), drawId), adListener);
    }

    private void requestSplashAd(int adslot_id, String userId) {
        if (context == null) {
            context = AppContext.getContext();
        }
        splashView = new FoxNewShView(context);
        splashView.setAdListener(adListener);
        // Final copies keep this response bound to this view and listener even if a later load
        // replaces the fields.
        final FoxNewShView view = splashView;
        final FoxNativeSplashHolder.LoadSplashAdListener listener = adListener;
        try {
            if (DeviceInfoUtils.isStringEmpty(appKey) || DeviceInfoUtils.isStringEmpty(appSecret)) {
                appKey = DeviceInfoUtils.getAppKey();
                appSecret = DeviceInfoUtils.getAppSecret();
            }

            if (adslot_id == 0 || DeviceInfoUtils.isStringEmpty(appKey) || DeviceInfoUtils.isStringEmpty(appSecret)) {
                notifySplashError(adListener, FoxSDKError.INVALID_PARAM.getCode(), "adslot_id\u6216appKey\u6216appSecret\u53c2\u6570\u4e3a\u7a7a");
                return;
            }
            //加密串,注意顺序
            String md = DeviceInfoUtils.buildMdRequest(String.valueOf(adslot_id));
            // Same six-digit nonce range as the information-stream request, from 100000 to 999999.
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            long timestamp = System.currentTimeMillis();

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
                    .params("device_id", mDeviceId + "")
                    .params("slotAccessType", 0);
            if (!DeviceInfoUtils.isStringEmpty(userId)) {
                postRequest.params("userId", userId);
            }

            // supportsDownload is read here at request time, unlike the custom image fields, which
            // are read inside the callback.
            postRequest.execute(new ServingCallback(supportsDownload) {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean data) {
                    responseData = data;
                    // userId is joined with & if the activity URL already has a query and with ?
                    // otherwise; .apk URLs are not treated differently here.
                    if (!DeviceInfoUtils.isStringEmpty(userId)) {
                        if(data.getActivityUrl().contains("?")){
                            responseData.setActivityUrl(data.getActivityUrl() + "&userId=" + Uri.encode(userId));
                        }else{
                            responseData.setActivityUrl(data.getActivityUrl() + "?userId=" + Uri.encode(userId));
                        }
                    }
                    view.setData(responseData);
                    // An sckId of 0 uses the caller's image, preferring the URL over the bitmap;
                    // if neither is set, error 201 is reported and execution still continues to
                    // the visibility settings and splashAdSuccess.
                    if(data.getSckId()==0){
                        if (!DeviceInfoUtils.isStringEmpty(customImageUrl)) {
                            view.setImageUrl(customImageUrl);
                        } else if (customBitmap != null) {
                            view.setImageSrc(customBitmap);
                        } else {
                            notifySplashError(listener, 201, "\u7d20\u6750\u7684\u56fe\u7247\u5730\u5740\u6216\u8d44\u6e90\u6709\u8bef\uff01");
                        }
                    }else{
                        // Otherwise the server's image URL is shown after passing through
                        // UrlUtils.withHttpPrefix.
                        view.setImageUrl(UrlUtils.withHttpPrefix(data.getImageUrl()));
                    }
                    // Close-button and icon visibility come from the served data in every branch
                    // above.
                    view.setTimeViewIsDisplay(data.isVisibleOfCloseButton());
                    view.setAdViewIsDisplay(data.isVisibleOfIcon());
                    if (listener != null) {
                        listener.splashAdSuccess(view);
                    }
                }

                @Override
                public void onServingDataError(int errorType, String errorMsg) {
                    notifySplashError(listener, errorType, errorMsg);
                }
            });

        } catch (Exception e) {
            // Exceptions are reported with code 300 to the current listener field rather than the
            // captured copy.
            notifySplashError(this.adListener, 300, e.getMessage());
        }
    }

    /**
     * Calls onError and then onFailedToReceiveAd with the same message; with a null listener
     * nothing is reported.
     */
    private void notifySplashError(FoxNativeSplashHolder.LoadSplashAdListener adListener, int code, String msg) {
        if (adListener != null) {
            adListener.onError(msg);
            adListener.onFailedToReceiveAd(code, msg);
        }
    }

    @Override
    public void sendMessage(int code, String message) {
        // Forwards to the view created by the most recent request.
        splashView.sendMessage(code, message);
    }

    @Override
    public void destroy() {
        // Only the latest splash view is destroyed; earlier ones are not tracked.
        if (splashView != null) {
            splashView.destroy();
        }

    }

    /**
     * Set to true by loadSplashAd and cleared by the loadCustomImage overloads.
     */
    private boolean supportsDownload = true;
}
