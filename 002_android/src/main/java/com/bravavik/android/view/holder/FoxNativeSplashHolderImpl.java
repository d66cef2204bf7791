/*
 * Requests one splash ad from a remote serving endpoint and hands the caller a FoxNewShView filled
 * with the result. A caller may first set the app key and secret. loadSplashAd then stores the
 * listener, builds a fresh view and sends a signed POST with the slot id, key, device digest,
 * nonce, timestamp and signature. The response callback parses the JSON into FoxResponseBean,
 * checks the ad type, activity URL and image URL in turn, configures the view and reports success,
 * and every failure goes through requestFailed.
 */
package com.bravavik.android.view.holder;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravavik.android.view.FoxNewShView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxGsonUtil;
import com.bravavik.android.view.video.utils.FoxStringUtil;
import com.bravavik.tm.base.FoxBaseSDK;
import com.bravavik.tm.base.exception.SDKErrorCode;
import com.bravavik.tm.base.okgo.OkGo;
import com.bravavik.tm.base.okgo.callback.StringCallback;
import com.bravavik.tm.base.okgo.model.Response;
import com.bravavik.tm.base.okgo.request.PostRequest;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * Holds state from the latest request only: the view, listener and parsed response fields are
 * overwritten on each load, so destroy reaches only the most recent view.
 */
public class FoxNativeSplashHolderImpl implements FoxNativeSplashHolder {
    /**
     * Patch hook field read by every method's PatchProxy.proxy check; when the proxy reports the
     * call as supported, the method returns at once and its own body does not run.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private Context mContext;
    FoxNewShView mFoxShView;
    private String mAppKey;
    private String mAppSecret;
    private LoadSplashAdListener mLoadSplashAdListener;
    /**
     * Written from the network callback rather than by the loading method, so it stays null until
     * a response has parsed with data present.
     */
    private FoxResponseBean.DataBean mSplashData;
    private FoxResponseBean mSplashResponse;


    /**
     * Optional; if either value is left empty, splashAdRequest replaces both with the SDK-wide key
     * and secret.
     */
    public void setConfigInfo(String appKey, String appSecret) {
        this.mAppKey = appKey;
        this.mAppSecret = appSecret;
    }

    public void loadSplashAd(int slotId, @NonNull LoadSplashAdListener loadAdListener) {
        if (PatchProxy.proxy(new Object[]{new Integer(slotId), loadAdListener}, this, changeQuickRedirect, false, 972, new Class[]{Integer.TYPE, LoadSplashAdListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // Passes an empty user id, which later checks treat as absent, so no userId parameter is
        // sent and the activity URL is left unchanged.
        loadSplashAd(slotId, "", loadAdListener);
    }

    public void loadSplashAd(int slotId, String userId, @NonNull LoadSplashAdListener loadAdListener) {
        if (PatchProxy.proxy(new Object[]{new Integer(slotId), userId, loadAdListener}, this, changeQuickRedirect, false, 973, new Class[]{Integer.TYPE, String.class, LoadSplashAdListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // The context comes from the SDK, so FoxBaseSDK must be initialised before loading; the
        // listener is stored before the request so that early failures reach it.
        this.mContext = FoxBaseSDK.getContext();
        this.mLoadSplashAdListener = loadAdListener;
        this.splashAdRequest(slotId, userId);
    }

    /**
     * Failures found before sending, such as a zero slot id or a missing key, are reported
     * synchronously; all other results arrive later through the StringCallback.
     */
    private void splashAdRequest(int adslot_id, String userId) {
        if (PatchProxy.proxy(new Object[]{new Integer(adslot_id), userId}, this, changeQuickRedirect, false, 974, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        mFoxShView = new FoxNewShView(this.mContext);
        mFoxShView.setAdListener(this.mLoadSplashAdListener);
        // Local copies pin this request's view and listener, so a later load that overwrites the
        // fields does not redirect this callback's result.
        final FoxNewShView foxShView = mFoxShView;
        final LoadSplashAdListener adListener = mLoadSplashAdListener;
        try {
            // Both values are replaced together, even when only one of them was empty.
            if (FoxBaseCommonUtils.isEmpty(this.mAppKey) || FoxBaseCommonUtils.isEmpty(this.mAppSecret)) {
                mAppKey = FoxBaseCommonUtils.getAppKey();
                mAppSecret = FoxBaseCommonUtils.getAppSecret();
            }
            if (adslot_id == 0 || FoxBaseCommonUtils.isEmpty(this.mAppKey) || FoxBaseCommonUtils.isEmpty(this.mAppSecret)) {
                this.requestFailed(this.mLoadSplashAdListener, SDKErrorCode.OTHER, "ad_slotId or appKey or appSecret is null");
                return;
            }

            String md = FoxBaseCommonUtils.getMD();
            // Math.random returns a value in [0,1), so the nonce falls in 100000..999999; for
            // example, 0.5 gives (4.5+1)*100000 = 550000.
            int nonce = (int) ((Math.random() * 9.0D + 1.0D) * 100000.0D);
            long timestamp = System.currentTimeMillis();
            // Request signature: SHA-1 over the secret, device digest, nonce and timestamp
            StringBuilder sb = new StringBuilder();
            sb.append("appSecret=");
            sb.append(this.mAppSecret);
            sb.append("&md=");
            sb.append(md);
            sb.append("&nonce=");
            sb.append(nonce);
            sb.append("&timestamp=");
            sb.append(timestamp);
            String mSignature = FoxBaseCommonUtils.sha1(sb.toString());
            String imei = FoxBaseCommonUtils.getIMEI();
            PostRequest<String> stringGetRequest = OkGo.post("https://engine.adserving.example/index/sdk/serving");
            stringGetRequest
                    .params("adslotId", adslot_id)
                    .params("appKey", this.mAppKey)
                    .params("md", md)
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", mSignature)
                    .params("isimageUrl", "1")
                    .params("sourceType", "1")
                    .params("device_id" , imei + "");
            // Only a non-empty user id is sent; the same check later decides whether it is added
            // to the activity URL.
            if (!FoxBaseCommonUtils.isEmpty(userId)) {
                stringGetRequest.params("userId" , userId);
            }
            stringGetRequest.execute(new StringCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                // The checks run in order and the first failure ends the method: empty body,
                // unparsable JSON or missing data, SDK type not allowed, empty activity URL, then
                // empty image URL.
                public void onSuccess(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 977, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }

                    try {
                        if (response == null || response.body() == null || FoxBaseCommonUtils.isEmpty(response.body())) {
                            requestFailed(adListener, SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                            return;
                        }
                        // The response and its data are kept in the shared fields even when a
                        // later check rejects them.
                        mSplashResponse = FoxGsonUtil.GsonToBean(response.body(), FoxResponseBean.class);
                        if (mSplashResponse == null || mSplashResponse.getData() == null) {
                            requestFailed(adListener, SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                            return;
                        } else {
                            mSplashData = mSplashResponse.getData();
                            if (!mSplashData.isSdkType()) {
                                requestFailed(adListener, SDKErrorCode.SDK_TYPE_LIMIT, "SDK广告投放限制");
                                return;
                            }
                            if (FoxBaseCommonUtils.isEmpty(mSplashData.getActivityUrl())) {
                                requestFailed(adListener, SDKErrorCode.ACTIVITY_URL_INVALID, "活动URL为空");
                                return;
                            }

                            // The user id is URL-encoded and joined with "&" when the URL already
                            // has a query, otherwise with "?"; for example, page?a=1 becomes
                            // page?a=1&userId=u1, and page becomes page?userId=u1.
                            if (!FoxBaseCommonUtils.isEmpty(userId)) {
                                if (mSplashData.getActivityUrl().contains("?")) {
                                    mSplashData.setActivityUrl(mSplashData.getActivityUrl() + "&userId=" + Uri.encode(userId));
                                } else {
                                    mSplashData.setActivityUrl(mSplashData.getActivityUrl() + "?userId=" + Uri.encode(userId));
                                }
                            }

                            String imageUrl = mSplashData.getImageUrl();
                            if (!TextUtils.isEmpty(imageUrl)) {
                                foxShView.setData(mSplashResponse);
                                // A URL ending in .gif takes the animated path; the check is
                                // case-sensitive, so .GIF is loaded as a still image.
                                if (imageUrl.endsWith(".gif")) {
                                    foxShView.setGifUrl(FoxStringUtil.appandUrl(imageUrl));
                                } else {
                                    foxShView.setImageUrl(FoxStringUtil.appandUrl(imageUrl));
                                }
                                // The time view's visibility follows the server's close-button
                                // flag and the ad view's visibility follows the icon flag.
                                foxShView.setTimeViewIsDisplay(mSplashData.isVisibleOfCloseButton());
                                foxShView.setAdViewIsDisplay(mSplashData.isVisibleOfIcon());
                                if (adListener != null) {
                                    adListener.splashAdSuccess(foxShView);
                                }
                            } else {
                                requestFailed(adListener, SDKErrorCode.IMAGE_URL_INVALID, "素材URL为空");
                            }

                        }
                    } catch (Exception e) {
                        // If the listener throws while being told of the failure, it is called
                        // once more with that second exception's message; a throw from that second
                        // call propagates out of the callback.
                        try {
                            requestFailed(adListener, SDKErrorCode.OTHER, e.getMessage());
                        } catch (Exception e2) {
                            requestFailed(adListener, SDKErrorCode.OTHER, e2.getMessage());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 978, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // The HTTP status code becomes the error code, and the response body becomes
                    // the message.
                    super.onError(response);
                    requestFailed(adListener, response.code(), response.body());
                }
            });

        } catch (Exception e) {
            // Reports exceptions raised while setting up or sending the request to the stored
            // listener with the OTHER code.
            requestFailed(mLoadSplashAdListener, SDKErrorCode.OTHER, e.getMessage());
        }
    }

    /**
     * With a null listener, failures are silent; otherwise onError receives the message first, and
     * onFailedToReceiveAd then receives the code and the message.
     */
    private void requestFailed(LoadSplashAdListener listener, int errorcode, String failMessage) {
        if (PatchProxy.proxy(new Object[]{listener, new Integer(errorcode), failMessage}, this, changeQuickRedirect, false, 975, new Class[]{LoadSplashAdListener.class, Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (listener != null) {
            listener.onError(failMessage);
            listener.onFailedToReceiveAd(errorcode, failMessage);
        }
    }

    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 976, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Does nothing before the first load; views from earlier loads are no longer referenced
        // here and are not destroyed.
        if (mFoxShView != null) {
            mFoxShView.destroy();
        }
    }

}
