/*
 * Loads one info-stream ad and hands a ready FoxInfoStreamView to a listener. Every loadInfoAd
 * overload ends in the four-argument form, which records the context and listener and then calls
 * InfoAdRequest. That method fills in missing credentials, signs and sends a POST request, and
 * parses the reply in an async callback, which validates the data, fills the view and reports
 * success or failure. The view and listener fields are replaced on each load, and destroy() acts
 * only on the newest view.
 */
package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravavik.android.view.FoxInfoStreamView;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxGsonUtil;
import com.bravavik.tm.base.FoxBaseSDK;
import com.bravavik.tm.base.exception.SDKErrorCode;
import com.bravavik.tm.base.okgo.OkGo;
import com.bravavik.tm.base.okgo.callback.StringCallback;
import com.bravavik.tm.base.okgo.model.Response;
import com.bravavik.tm.base.okgo.request.PostRequest;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;

/**
 * 信息流广告加载类
 */

public class FoxNativeInfoHolderImpl implements FoxNativeInfoHolder {
    /**
     * Stays empty unless setConfigInfo is called. On the first request it is filled from global
     * config and then kept for later requests.
     */
    private String mAppKey;
    private String mAppSecret;
    /**
     * Written by the async callback, so it holds the result of the most recent reply.
     */
    private FoxResponseBean mFoxResponseBean;
    private FoxResponseBean.DataBean mData;
    private FoxNativeInfoHolder.LoadInfoAdListener mLoadInfoAdListener;
    private Context mContext;
    /**
     * Replaced on every request. The callback keeps its own copy of the reference.
     */
    FoxInfoStreamView mFoxInfoView;


    // APP是否可以支持下载
    private boolean isSupportApk = false;

    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    /**
     * A null Activity turns APK support off and uses the SDK context. An empty userId means no
     * userId is sent.
     */
    @Override
    public void loadInfoAd(int adslot_id, @NonNull FoxNativeInfoHolder.LoadInfoAdListener loadInfoAdListener) {
        //默认给空，已便后续根据判断是否有uid，是否添加录入信息的参数
        loadInfoAd(null, adslot_id, "", loadInfoAdListener);
    }

    /**
     * 信息流接口
     */
    @Override
    public void loadInfoAd(int adslot_id, String userId, @NonNull FoxNativeInfoHolder.LoadInfoAdListener loadInfoAdListener) {
        // Same path as the two-argument form, but a non-empty userId is sent and also appended to
        // the activity URL.
        loadInfoAd(null, adslot_id, userId, loadInfoAdListener);
    }

    /**
     * 该接口可以让信息流广告可以支持下载
     */
    @Override
    public void loadInfoAd(Activity context, int adslot_id, @NonNull FoxNativeInfoHolder.LoadInfoAdListener loadInfoAdListener) {
        //默认给空，已便后续根据判断是否有uid，是否添加录入信息的参数
        loadInfoAd(context, adslot_id, "", loadInfoAdListener);
    }

    @Override
    public void loadInfoAd(Activity context, int adslot_id, String userId, @NonNull FoxNativeInfoHolder.LoadInfoAdListener loadInfoAdListener) {
        //判断是否Activity是否销毁，可以做 APK的处理
        if (context != null && !context.isFinishing()) {
            // A live Activity becomes the view context and enables APK support. A finished or null
            // one clears the flag and the stored context, so the SDK-wide context is used.
            mContext = context;
            isSupportApk = true;
        } else {
            mContext = null;
            isSupportApk = false;
        }
        // The listener is stored before the request, so an early failure inside InfoAdRequest
        // still reaches it.
        mLoadInfoAdListener = loadInfoAdListener;
        InfoAdRequest(adslot_id, userId);
    }

    /**
     * 信息流接口请求
     */
    private void InfoAdRequest(final int adslot_id, final String userId) {
        // With no live Activity, the view is built on the SDK-wide context.
        if (mContext == null) {
            mContext=FoxBaseSDK.getContext();
        }
        // A new view is made for each request and the old reference is dropped, so destroy()
        // reaches only this one.
        mFoxInfoView = new FoxInfoStreamView(mContext);
        mFoxInfoView.setAdListener(mLoadInfoAdListener);
        try {

            // 未设置AppKey 和AppSecret时使用全局配置
            if (FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                mAppKey = FoxBaseCommonUtils.getAppKey();
                mAppSecret = FoxBaseCommonUtils.getAppSecret();
            }
            // A slot id of 0 counts as missing. This failure is reported at once, with no network
            // call.
            if (adslot_id == 0 || FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                requestFailed(mLoadInfoAdListener, SDKErrorCode.OTHER, "Slot or AppKey or AppSecret not Null");
                return;
            }

            String md = FoxBaseCommonUtils.getMD();
            // Math.random() falls in [0,1), so the scaled value falls in [100000,1000000) and the
            // cast gives a six-digit nonce. For example, 0.5 becomes 5.5, then 550000.
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            long timestamp = System.currentTimeMillis();
            // The secret enters the signature only through this SHA-1 source string and is never
            // sent as a parameter. The key order here is part of what gets hashed.
            String signSource = "appSecret=" + mAppSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp;

            String mSignature = FoxBaseCommonUtils.sha1(signSource);
            String imei = FoxBaseCommonUtils.getIMEI();

            PostRequest<String> stringGetRequest = OkGo.<String>post("https://engine.adserving.example/index/sdk/serving")
                    .params("adslotId", adslot_id)
                    .params("appKey", mAppKey)
                    .params("md", md)
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", mSignature)
                    .params("isimageUrl", "1")
                    .params("sourceType", "1")
                    .params("device_id", "" + imei);

            // userId is sent only when it is non-empty.
            if (!FoxBaseCommonUtils.isEmpty(userId)) {
                stringGetRequest.params("userId", userId);
            }

            // The flag is set only when a live Activity was passed in.
            if (isSupportApk) {
                stringGetRequest.params("isSupportApk", "1");
            }

            stringGetRequest.execute(new StringCallback() {
                // These snapshots are taken when the request is sent, so a later loadInfoAd that
                // changes the fields cannot redirect this reply to another view or listener.
                private final FoxInfoStreamView mFoxInfoView = FoxNativeInfoHolderImpl.this.mFoxInfoView;
                private final FoxNativeInfoHolder.LoadInfoAdListener mLoadInfoAdListener = FoxNativeInfoHolderImpl.this.mLoadInfoAdListener;

                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        // A missing or empty body is reported as API_ERROR_DATA before any
                        // parsing.
                        if (response == null || response.body() == null || FoxBaseCommonUtils.isEmpty(response.body())) {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.API_ERROR_DATA, "返回的数据有误");
                            return;
                        }
                        mFoxResponseBean = FoxGsonUtil.GsonToBean(response.body(), FoxResponseBean.class);
                        if (mFoxResponseBean == null || mFoxResponseBean.getData() == null) {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                            return;
                        }
                        mData = mFoxResponseBean.getData();

                        // 判断 用户是否是SDK用户
                        if (!mData.isSdkType()) {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.SDK_TYPE_LIMIT, "SDK广告投放限制");
                            return;
                        }

                        //判断广告打开的Url是否为空
                        if (FoxBaseCommonUtils.isEmpty(mData.getActivityUrl())) {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.ACTIVITY_URL_INVALID, "活动URL为空");
                            return;
                        }
                        // A userId is appended to the activity URL unless the URL ends in ".apk".
                        // The separator depends on whether a query already exists: "page" becomes
                        // "page?userId=u1", and "page?b=1" becomes "page?b=1&userId=u1".
                        if (!FoxBaseCommonUtils.isEmpty(userId) && !mData.getActivityUrl().endsWith(".apk")) {
                            if (mData.getActivityUrl().contains("?")) {
                                mData.setActivityUrl(mData.getActivityUrl() + "&userId=" + userId);
                            } else {
                                mData.setActivityUrl(mData.getActivityUrl() + "?userId=" + userId);
                            }
                        }
                        // The view is filled and its click flag reset before the listener sees it.
                        // The slot id is stored last.
                        if (mFoxInfoView != null) {
                            mFoxInfoView.setData(mData);
                            mFoxInfoView.setIs_clicked(false);
                            mFoxInfoView.dealViewUI(mData);
                            mFoxInfoView.setSlotId(adslot_id);
                        }

                        // Success needs an image URL. Without one the view is still filled, but
                        // the listener gets IMAGE_URL_INVALID.
                        String imageUrl = mData.getImageUrl();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            if (mLoadInfoAdListener != null) {
                                mLoadInfoAdListener.infoAdSuccess(mFoxInfoView);
                            }
                        } else {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.IMAGE_URL_INVALID, "素材URL为空");
                        }
                    } catch (Exception e) {
                        // Any exception during parsing or view setup becomes an OTHER failure
                        // carrying the exception's message.
                        try {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.OTHER, e.getMessage());
                        } catch (Exception ex) {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.OTHER, e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    // The HTTP status code and raw body are passed on as the error code and
                    // message.
                    super.onError(response);
                    requestFailed(mLoadInfoAdListener, response.code(), response.body());
                }
            });
        } catch (Exception e) {
            // Covers exceptions while building or sending the request. The message is the cause's
            // text, or empty when there is no cause.
            requestFailed(mLoadInfoAdListener, SDKErrorCode.OTHER, e.getCause() != null ? e.getCause().toString() : "");
        }
    }


    /**
     * 信息流失败统一调用函数
     */
    private void requestFailed(FoxNativeInfoHolder.LoadInfoAdListener loadInfoAdListener, int error_code, String error_message) {
        // Each failure calls onError and then onFailedToReceiveAd. A null listener means the
        // failure is silently dropped.
        if (loadInfoAdListener != null) {
            loadInfoAdListener.onError(error_message);
            loadInfoAdListener.onFailedToReceiveAd(error_code, error_message);
        }
    }

    /**
     * 信息流广告主动调用销毁操作，destroy
     */
    @Override
    public void destroy() {
        // Only the view from the latest request is destroyed. Nothing happens if no request has
        // been made.
        if (mFoxInfoView != null) {
            mFoxInfoView.destroy();
        }
    }

}
