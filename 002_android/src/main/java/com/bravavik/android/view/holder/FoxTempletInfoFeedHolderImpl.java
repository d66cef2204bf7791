/*
 * Fetches one template feed ad per load call and hands it to a caller-supplied listener. Every
 * loadInfoAd overload funnels into the four-argument one, which decides whether APK ads may be
 * offered, stores the listener and calls InfoAdRequest. InfoAdRequest signs and posts the request
 * asynchronously; its callback parses and checks the reply, wraps the data in a
 * FoxTempletInfoFeedAd and passes a one-item list to infoAdSuccess. Every failure path goes
 * through requestFailed. The listener and context sit in fields that each load overwrites, and
 * destroy tears down every ad built since this holder was created.
 */
package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravavik.android.view.feed.FoxTempletInfoFeedAd;
import com.bravavik.android.view.feed.IFoxTempletInfoFeedAd;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxGsonUtil;
import com.bravavik.android.view.video.utils.FoxListenerManager;
import com.bravavik.tm.base.FoxBaseSDK;
import com.bravavik.tm.base.exception.SDKErrorCode;
import com.bravavik.tm.base.okgo.OkGo;
import com.bravavik.tm.base.okgo.callback.StringCallback;
import com.bravavik.tm.base.okgo.model.Response;
import com.bravavik.tm.base.okgo.request.PostRequest;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FoxTempletInfoFeedHolderImpl implements FoxTempletInfoFeedHolder {
    /**
     * Holds the most recently parsed reply; each successful response replaces it.
     */
    private FoxResponseBean mFoxResponseBean;
    private Context mContext;
    /**
     * True only when the latest load got a live activity; it adds isSupportApk=1 to the request.
     */
    private boolean isSupportApk = false;
    private FoxResponseBean.DataBean mData;
    /**
     * Read by the network callback when the reply arrives, so a reply reports to whichever
     * listener the latest load call stored.
     */
    private LoadInfoAdListener mLoadInfoAdListener;
    List<IFoxTempletInfoFeedAd> foxBaseAds;
    /**
     * Keeps every ad created across all requests so that destroy can reach each of them, unlike
     * foxBaseAds, which is replaced per request.
     */
    List<IFoxTempletInfoFeedAd> foxBaseRecordAds = new ArrayList<IFoxTempletInfoFeedAd>();
    /**
     * Filled by setConfigInfo, or copied from the global SDK config on the first request if either
     * value is empty, and then kept for later requests.
     */
    private String mAppKey;
    private String mAppSecret;


    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        mAppKey = appKey;
        mAppSecret = appSecret;
    }


    /**
     * 模板信息流拉取数据，失败返回code到LoadInfoAdListener.onFailedToReceiveAd处。
     *
     * @param loadInfoAdListener 信息流回调，不允许为空
     */
    @Override
    public void loadInfoAd(final int slot, @NonNull LoadInfoAdListener loadInfoAdListener) {
        // No activity, so the request is sent without APK support.
        loadInfoAd(null, slot, "", loadInfoAdListener);
    }

    /**
     * 模板信息流拉取数据，失败返回code到LoadInfoAdListener.onFailedToReceiveAd处。
     *
     * @param userId             用户id，根据实际需求可传可不传。
     * @param loadInfoAdListener 信息流回调，不允许为空
     */
    @Override
    public void loadInfoAd(int slot, String userId, @NonNull LoadInfoAdListener loadInfoAdListener) {
        loadInfoAd(null, slot, userId, loadInfoAdListener);
    }

    /**
     * 模板信息流拉取数据，失败返回code到LoadInfoAdListener.onFailedToReceiveAd处。
     *
     * @param loadInfoAdListener 信息流回调，不允许为空
     */
    @Override
    public void loadInfoAd(Activity activity, final int slot, @NonNull LoadInfoAdListener loadInfoAdListener) {
        loadInfoAd(activity, slot, "", loadInfoAdListener);
    }

    /**
     * 模板信息流拉取数据，失败返回code到LoadInfoAdListener.onFailedToReceiveAd处。
     *
     * @param userId             用户id，根据实际需求可传可不传。
     * @param loadInfoAdListener 信息流回调，不允许为空
     */
    @Override
    public void loadInfoAd(Activity activity, final int slot, final String userId, @NonNull LoadInfoAdListener loadInfoAdListener) {
        // A null or finishing activity leaves mContext as an earlier call set it; InfoAdRequest
        // falls back to the SDK context only while it is still null.
        if (activity == null || activity.isFinishing()) {
            isSupportApk = false ;
        } else {
            mContext = activity;
            isSupportApk = true;
        }
        mLoadInfoAdListener = loadInfoAdListener;
        InfoAdRequest(slot, userId);
    }


    private void InfoAdRequest(final int adslot_id, final String userId) {
        if (null == mContext) {
            mContext = FoxBaseSDK.getContext();
        }
        // A new list per request, so a list passed to an earlier infoAdSuccess stays as it was.
        foxBaseAds = new ArrayList<>();
        try {
            //未配置时使用全局的appKey和appSecret
            if (FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                mAppKey = FoxBaseCommonUtils.getAppKey();
                mAppSecret = FoxBaseCommonUtils.getAppSecret();
            }

            if (adslot_id == 0 || FoxBaseCommonUtils.isEmpty(mAppKey)|| FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                // A zero slot id is rejected before any network work.
                requestFailed(mLoadInfoAdListener, SDKErrorCode.OTHER, "Slot or AppKey or AppSecret not Null");
                return;
            }

            String md = FoxBaseCommonUtils.getMD();
            // Math.random() is in [0,1), so this gives a six-digit value from 100000 to 999999.
            // For example, 0.5 gives 5.5 * 100000 = 550000.
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            long timestamp = System.currentTimeMillis();
            // The SHA-1 of this exact key=value string, in this field order, is sent as signature
            // alongside md, nonce and timestamp. The secret itself is never sent.
            String signature = "appSecret=" + mAppSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp;
            String mSignature = FoxBaseCommonUtils.sha1(signature);

            String imei = FoxBaseCommonUtils.getIMEI();

            PostRequest<String> stringGetRequest = OkGo.<String>post("https://engine.feed-ads.example/index/sdk/serving")
                    .params("adslotId", adslot_id)
                    .params("appKey", mAppKey)
                    .params("md", md)
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", mSignature)
                    .params("isimageUrl", "1")
                    .params("sourceType", "1")
                    .params("device_id", "" + imei)
                    .params("specTemplateFlag", "1")
            ;

            // The userId is added only when one was given; the same check guards the activity URL
            // rewrite below.
            if (!FoxBaseCommonUtils.isEmpty(userId)) {
                stringGetRequest.params("userId", userId);
            }
            if (isSupportApk) {
                stringGetRequest.params("isSupportApk", "1");
            }
            stringGetRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // A null or empty body counts as a data error rather than a parse failure.
                    if (response == null || FoxBaseCommonUtils.isEmpty(response.body())) {
                        requestFailed(mLoadInfoAdListener, SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                        return;
                    }
                    try {
                        mFoxResponseBean = FoxGsonUtil.GsonToBean(response.body(), FoxResponseBean.class);
                        if (mFoxResponseBean == null || mFoxResponseBean.getData() == null) {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                            return;
                        } else {
                            mData = mFoxResponseBean.getData();
                            // Even a well-formed reply is refused when the server marks it as not
                            // for SDK delivery.
                            if (!mData.isSdkType()) {
                                requestFailed(mLoadInfoAdListener, SDKErrorCode.SDK_TYPE_LIMIT, "SDK广告投放限制");
                                return;
                            }

                            if (FoxBaseCommonUtils.isEmpty(mData.getActivityUrl())) {
                                requestFailed(mLoadInfoAdListener, SDKErrorCode.ACTIVITY_URL_INVALID, "活动URL为空");
                                return;
                            }
                            // The userId is appended to non-APK landing URLs using the right
                            // separator. A URL already ending in ?b=1 gets &userId=42, and one
                            // with no query gets ?userId=42.
                            if (!FoxBaseCommonUtils.isEmpty(userId) && !mData.getActivityUrl().endsWith(".apk")) {
                                if (mData.getActivityUrl().contains("?")) {
                                    mData.setActivityUrl(mData.getActivityUrl() + "&userId=" + userId);
                                } else {
                                    mData.setActivityUrl(mData.getActivityUrl() + "?userId=" + userId);
                                }
                            }

                            // Built with mContext, which is the activity when one was given and
                            // otherwise the SDK context.
                            FoxTempletInfoFeedAd adView = new FoxTempletInfoFeedAd(mContext);
                            adView.setListener(mLoadInfoAdListener);
                            adView.setData(mData);
                            adView.setAdslotId(adslot_id);
                            adView.setIs_clicked(false);
                            foxBaseAds.add(adView);
                            // The ad is recorded before the image check, so an ad rejected for a
                            // missing image is still destroyed later.
                            foxBaseRecordAds.add(adView);

                            String imageUrl = mData.getImageUrl();
                            // Both the single image URL and the image list must be present before
                            // success is reported.
                            if (TextUtils.isEmpty(imageUrl) || FoxBaseCommonUtils.isEmpty(mData.getImageUrlList())) {
                                requestFailed(mLoadInfoAdListener, SDKErrorCode.IMAGE_URL_INVALID, "素材URL为空");
                            } else {
                                if (null != mLoadInfoAdListener) {
                                    mLoadInfoAdListener.infoAdSuccess(foxBaseAds);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // The inner catch only covers an exception thrown from the listener's own
                        // failure callbacks during the first report.
                        try {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.OTHER, e.getMessage());
                        } catch (Exception es) {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.OTHER, es.getMessage());
                        }
                    }

                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // Forwards the HTTP status code and raw body to the listener as the error code
                    // and message.
                    requestFailed(mLoadInfoAdListener, response.code(), response.body());
                }
            });
        } catch (Exception e) {
            // Covers exceptions raised while building or sending the request. It reports the cause
            // when there is one, or else the exception's own text.
            requestFailed(mLoadInfoAdListener, SDKErrorCode.OTHER, e.getCause() != null ? e.getCause().toString() : String.valueOf(e));
        }

    }


    /**
     * Calls onError first and then onFailedToReceiveAd with the same message. A null listener
     * makes every failure silent.
     */
    private void requestFailed(LoadInfoAdListener listener, int errorCode, String failMessage) {
        if (null != listener) {
            listener.onError(failMessage);
            listener.onFailedToReceiveAd(errorCode, failMessage);
        }
    }

    /**
     * Intended as the last call on this holder: it drops the context, destroys every recorded ad
     * and clears the shared listener registry. Any exception is swallowed.
     */
    @Override
    public void destroy() {
        try {
            mContext = null;
            if (!FoxBaseCommonUtils.isEmpty(foxBaseRecordAds)) {
                for (IFoxTempletInfoFeedAd temp: foxBaseRecordAds){
                    temp.destroy();
                }
            }
            // Clears a process-wide singleton, so it affects observers registered by other holders
            // too.
            FoxListenerManager.getInstance().clearObserverHashMap();
        } catch (Exception e) {

        }
    }
}
