/*
 * Requests one text-link ad per call from the ad-serving endpoint, builds a FoxTextLinkView for it
 * and reports the outcome through the caller's LoadInfoAdListener. The four loadInfoAd overloads
 * all end in the Activity-and-userId variant, which records the context and whether APK ads may be
 * offered; InfoAdRequest then signs and posts the request. The response callback parses the body
 * into FoxResponseBean, may append the userId to the activity URL, fills the newest view and
 * passes it to infoAdSuccess, while every failure goes through requestFailed. Credentials,
 * listener, context and current view are instance fields shared between a request and its
 * callback, and destroy() releases every view created so far.
 */
package com.bravavik.android.view.holder;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bravavik.android.view.FoxTextLinkView;
import com.bravavik.android.view.interfaces.FoxTextLinkHolder;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxGsonUtil;
import com.bravavik.tm.base.FoxBaseSDK;
import com.bravavik.tm.base.exception.SDKErrorCode;
import com.bravavik.tm.base.okgo.OkGo;
import com.bravavik.tm.base.okgo.callback.StringCallback;
import com.bravavik.tm.base.okgo.model.Response;
import com.bravavik.tm.base.okgo.request.PostRequest;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseSPUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method here, including the callback methods, first asks PatchProxy.proxy whether the call
 * is supported and, if so, returns at once without running its own body; each method passes its
 * own numeric id.
 */
public class FoxTextLinkHolderImpl implements FoxTextLinkHolder {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set by setConfigInfo; when this or mAppSecret is empty at request time, both are overwritten
     * together with the SDK-wide values from FoxBaseCommonUtils.
     */
    private String mAppKey;
    private String mAppSecret;
    private FoxTextLinkHolder.LoadInfoAdListener mLoadInfoAdListener;
    private Context mContext;
    FoxTextLinkView mFoxInfoView;
    private final List<FoxTextLinkView> mFoxInfoViews = new ArrayList<>();

    private FoxResponseBean mFoxResponseBean;
    /**
     * Data section of the latest parsed response; its activity URL may be rewritten in place with
     * the userId before the view receives it.
     */
    private FoxResponseBean.DataBean mData;

    /**
     * True only when the latest loadInfoAd call got a non-null Activity that was not finishing; it
     * makes the request carry isSupportApk=1.
     */
    private boolean isSupportApk = false;
    /**
     * Preference key of a per-device counter read and advanced once for each request.
     */
    public static final String TEXT_LINK_EXPOSURE_COUNT = "text_link_exposure_count";
    public static final String TEXT_LINK_EXPOSURE_DATE = "text_link_exposure_date";

    @Override
    public void setConfigInfo(String appKey, String appSecret) {
        this.mAppKey = appKey;
        this.mAppSecret = appSecret;
    }
    /**
     * Overloads without an Activity pass null, so isSupportApk becomes false; those without a
     * userId pass an empty string, which adds no userId parameter and leaves the activity URL
     * unchanged.
     */
    @Override
    public void loadInfoAd(int ad_slot_id, @NonNull FoxTextLinkHolder.LoadInfoAdListener loadInfoAdListener) {
        if (PatchProxy.proxy(new Object[]{new Integer(ad_slot_id), loadInfoAdListener}, this, changeQuickRedirect, false, 988, new Class[]{Integer.TYPE, FoxTextLinkHolder.LoadInfoAdListener.class}, Void.TYPE).isSupported) {
            return;
        }
        loadInfoAd(null, ad_slot_id, "", loadInfoAdListener);
    }

    @Override
    public void loadInfoAd(int ad_slot_id, String userId, @NonNull FoxTextLinkHolder.LoadInfoAdListener loadInfoAdListener) {
        if (PatchProxy.proxy(new Object[]{new Integer(ad_slot_id), userId, loadInfoAdListener}, this, changeQuickRedirect, false, 989, new Class[]{Integer.TYPE, String.class, FoxTextLinkHolder.LoadInfoAdListener.class}, Void.TYPE).isSupported) {
            return;
        }
        loadInfoAd(null, ad_slot_id, userId, loadInfoAdListener);
    }

    @Override
    public void loadInfoAd(Activity activity, int ad_slot_id, @NonNull FoxTextLinkHolder.LoadInfoAdListener loadInfoAdListener) {
        if (PatchProxy.proxy(new Object[]{activity, new Integer(ad_slot_id), loadInfoAdListener}, this, changeQuickRedirect, false, 990, new Class[]{Activity.class, Integer.TYPE, FoxTextLinkHolder.LoadInfoAdListener.class}, Void.TYPE).isSupported) {
            return;
        }
        loadInfoAd(activity, ad_slot_id, "", loadInfoAdListener);
    }

    @Override
    public void loadInfoAd(Activity activity, int ad_slot_id, String userId, @NonNull FoxTextLinkHolder.LoadInfoAdListener loadInfoAdListener) {
        if (PatchProxy.proxy(new Object[]{activity, new Integer(ad_slot_id), userId, loadInfoAdListener}, this, changeQuickRedirect, false, 991, new Class[]{Activity.class, Integer.TYPE, String.class, FoxTextLinkHolder.LoadInfoAdListener.class}, Void.TYPE).isSupported) {
            return;
        }
        // A null or finishing activity leaves mContext as it was, so a context from an earlier
        // call, or the SDK context chosen in InfoAdRequest, is used instead.
        if (activity == null || activity.isFinishing()) {
            isSupportApk = false;
        } else {
            mContext = activity;
            isSupportApk = true;
        }
        // The listener is a field read by the callback when the response arrives, so a call made
        // before an earlier response returns also redirects that earlier result to the new
        // listener.
        this.mLoadInfoAdListener = loadInfoAdListener;
        this.InfoAdRequest(ad_slot_id, userId);
    }

    private void InfoAdRequest(int adslot_id, String userId) {
        if (PatchProxy.proxy(new Object[]{new Integer(adslot_id), userId}, this, changeQuickRedirect, false, 992, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (this.mContext == null) {
            this.mContext = FoxBaseSDK.getContext();
        }
        // Each request replaces mFoxInfoView. Every view created is kept so destroy() reaches
        // them all.
        this.mFoxInfoView = new FoxTextLinkView(this.mContext);
        this.mFoxInfoViews.add(this.mFoxInfoView);
        this.mFoxInfoView.setAdListener(this.mLoadInfoAdListener);
        try {
            // The counter defaults to 1; the value read is sent and the value plus one stored, so
            // the first request sends 1 and stores 2, the next sends 2. It advances before
            // validation, so rejected requests count too.
            int deviceSlotExpCount = FoxBaseSPUtils.getInstance().getInt(TEXT_LINK_EXPOSURE_COUNT, 1);
            FoxBaseSPUtils.getInstance().setInt(TEXT_LINK_EXPOSURE_COUNT, deviceSlotExpCount + 1);
            if (FoxBaseCommonUtils.isEmpty(this.mAppKey) || FoxBaseCommonUtils.isEmpty(this.mAppSecret)) {
                this.mAppKey = FoxBaseCommonUtils.getAppKey();
                this.mAppSecret = FoxBaseCommonUtils.getAppSecret();
            }
            // A slot id of 0 counts as missing; the failure is reported to the listener and no
            // network request is made.
            if (adslot_id == 0 || FoxBaseCommonUtils.isEmpty(this.mAppKey) || FoxBaseCommonUtils.isEmpty(this.mAppSecret)) {
                requestFailed(this.mLoadInfoAdListener, SDKErrorCode.OTHER, "ad_slotId or appKey or appSecret is null");
                return;
            }
            String md = FoxBaseCommonUtils.getMD();
            // Math.random() lies in [0, 1), so the factor lies in [1, 10) and the nonce in
            // 100000..999999; for example 0.5 gives 5.5 * 100000 = 550000.
            int nonce = (int) ((Math.random() * 9.0d + 1.0d) * 100000.0d);
            long timestamp = System.currentTimeMillis();
            // The signature is SHA-1 over appSecret, md, nonce and timestamp as key=value pairs
            // joined by '&' in that order; md, nonce and timestamp are also sent as parameters,
            // but the secret is not.
            String mSignature = FoxBaseCommonUtils.sha1("appSecret=" + this.mAppSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp);
            String imei = FoxBaseCommonUtils.getIMEI();
            PostRequest<String> stringGetRequest = OkGo.post("https://engine.adserving.example/index/sdk/serving");
            // Concatenating with an empty string means a null IMEI is sent as the text "null".
            stringGetRequest.params("adslotId", adslot_id, new boolean[0]).params("appKey", this.mAppKey, new boolean[0]).params("md", md, new boolean[0]).params("timestamp", timestamp, new boolean[0]).params("nonce", nonce, new boolean[0]).params("signature", mSignature, new boolean[0]).params("isimageUrl", "1", new boolean[0]).params("sourceType", "1", new boolean[0]).params("device_id", "" + imei, new boolean[0]).params("deviceSlotExpCount", deviceSlotExpCount, new boolean[0]);
            if (!FoxBaseCommonUtils.isEmpty(userId)) {
                stringGetRequest.params("userId", userId, new boolean[0]);
            }
            if (isSupportApk) {
                stringGetRequest.params("isSupportApk", "1", new boolean[0]);
            }
            stringGetRequest.execute(new StringCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 995, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // A null response or empty body fails with API_ERROR_DATA before any parsing.
                    if (response == null || FoxBaseCommonUtils.isEmpty(response.body())) {
                        requestFailed(mLoadInfoAdListener, SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                        return;
                    }
                    try {
                        mFoxResponseBean = FoxGsonUtil.GsonToBean(response.body(), FoxResponseBean.class);
                        if (mFoxResponseBean != null && mFoxResponseBean.getData() != null) {
                            mData = mFoxResponseBean.getData();
                            // Only data flagged as SDK type is delivered; anything else fails with
                            // SDK_TYPE_LIMIT.
                            if (mData.isSdkType()) {
                                if (FoxBaseCommonUtils.isEmpty(mData.getActivityUrl())) {
                                    requestFailed(mLoadInfoAdListener, SDKErrorCode.ACTIVITY_URL_INVALID, "活动URL为空");
                                    return;
                                }
                                // Append the user id to landing pages, but not to APK downloads
                                if (!FoxBaseCommonUtils.isEmpty(userId) && !mData.getActivityUrl().endsWith(".apk")) {
                                    if (mData.getActivityUrl().contains("?")) {
                                        mData.setActivityUrl(mData.getActivityUrl() + "&userId=" + userId);
                                    } else {
                                        mData.setActivityUrl(mData.getActivityUrl() + "?userId=" + userId);
                                    }
                                }
                                // mFoxInfoView is read when the response arrives, so it is the
                                // view made by the most recent request; the click flag is reset
                                // before dealViewUI renders the data.
                                if (mFoxInfoView != null) {
                                    mFoxInfoView.setData(mData);
                                    mFoxInfoView.setIs_clicked(false);
                                    mFoxInfoView.dealViewUI(mData);
                                    if (mLoadInfoAdListener != null) {
                                        mLoadInfoAdListener.infoAdSuccess(mFoxInfoView);
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.SDK_TYPE_LIMIT, "SDK广告投放限制");
                            return;
                        }
                        // Reached when parsing yields null or a response without data.
                        requestFailed(mLoadInfoAdListener, SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                    } catch (Exception e) {
                        // If reporting the exception throws, for example from inside the listener,
                        // a second report carries that exception's message; an exception from the
                        // second report is not caught here.
                        try {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.OTHER, e.getMessage());
                        } catch (Exception exception) {
                            requestFailed(mLoadInfoAdListener, SDKErrorCode.OTHER, exception.getMessage());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 996, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    super.onError(response);
                    // The HTTP status code and body text become the error code and message given
                    // to the listener.
                    requestFailed(mLoadInfoAdListener, response.code(), response.body());
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or sending the request; the message is the
            // cause's text when there is one, otherwise the exception's own string form.
            requestFailed(this.mLoadInfoAdListener, SDKErrorCode.OTHER, e.getCause() != null ? e.getCause().toString() : String.valueOf(e));
        }
    }

    private void requestFailed(FoxTextLinkHolder.LoadInfoAdListener listener, int errorCode, String failMessage) {
        // A null listener makes every failure silent.
        if (PatchProxy.proxy(new Object[]{listener, new Integer(errorCode), failMessage}, this, changeQuickRedirect, false, 993, new Class[]{FoxTextLinkHolder.LoadInfoAdListener.class, Integer.TYPE, String.class}, Void.TYPE).isSupported || listener == null) {
            return;
        }
        // Both callbacks fire in this order with the same message; only the second receives the
        // error code.
        listener.onError(failMessage);
        listener.onFailedToReceiveAd(errorCode, failMessage);
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 994, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Destroys the views of all requests, including any already passed to infoAdSuccess;
        // clearing the list keeps a second destroy() from repeating the work, and a later request
        // starts a fresh list.
        for (FoxTextLinkView view : this.mFoxInfoViews) {
            view.destroy();
        }
        this.mFoxInfoViews.clear();
    }
}
