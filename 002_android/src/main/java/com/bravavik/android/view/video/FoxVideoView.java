/*
 * Fetches one reward-video ad from the configured host with a signed POST, keeps the returned ad,
 * reports its exposure and click to the ad's own report URLs, and opens its page in FoxActivity. A
 * typical order is the constructor, an optional setConfigInfo, then loadAd, which loads without
 * opening a page. After that comes openNewVideoTask, which either reloads and then opens the page
 * or opens the held ad directly. The network callback writes mTmResponse, data and is_exposure,
 * and checkLocalData, openActivity and doResponse read them. The listener hears of request start,
 * failure, an empty result, success, click, show and close.
 */
package com.bravavik.android.view.video;

import android.content.Context;
import android.net.Uri;

import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.view.FoxActivity;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.util.CallbackRegistry;
import com.bravavik.android.view.util.FoxEventObserver;
import com.bravavik.android.view.util.JsonUtils;
import com.bravavik.android.view.util.UrlUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Loads one reward-video ad, reports its exposure and click, and opens its page in FoxActivity.
 * The instance is registered with CallbackRegistry under mkey from construction until destory().
 * FoxActivity gets the same key, so close events come back through update().
 */
public class FoxVideoView implements FoxEventObserver {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "FoxVideoView";
    private String mAppKey;
    private String mAppSecret;
    private Context mContext;
    private FoxVideoListener mFoxVideoListener;
    /**
     * The last parsed response. It is replaced on every parse, even one with no usable ad, so it
     * can be non-null while data still holds an older ad.
     */
    private FoxResponseBean mTmResponse;
    private String mSlotId;
    private String mUserId;
    /**
     * A random UUID made per instance. It names this view in CallbackRegistry and is handed to
     * FoxActivity, so close events can be routed back here.
     */
    private String mkey;
    /**
     * The ad from the last response that had a non-empty activity URL. A later failed or empty
     * load leaves it unchanged.
     */
    private FoxResponseBean.DataBean data;
    private boolean is_clicked = false;
    /**
     * Set once an exposure report is sent and cleared whenever a new ad is stored.
     */
    private boolean is_exposure = false;

    /**
     * appId and deviceId are not stored. The keys come from setConfigInfo or, at load time, from
     * DeviceInfoUtils. Registration happens here, so destory must be called to drop the instance
     * from the registry.
     */
    public FoxVideoView(Context context, String userId, String appId, String slotId, String deviceId, FoxVideoListener foxVideoListener) {
        this.mContext = context;
        this.mUserId = userId;
        this.mSlotId = slotId;
        this.mFoxVideoListener = foxVideoListener;
        this.mkey = UUID.randomUUID().toString();
        CallbackRegistry.getInstance().addListener(this.mkey, this);
    }

    /**
     * Returns true only when an ad is held and its activity URL is non-empty. When PatchProxy
     * supports the call, its result is returned instead.
     */
    public boolean checkLocalData() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1080, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        return this.data != null && !DeviceInfoUtils.isStringEmpty(this.data.getActivityUrl());
    }

    /**
     * If either value is empty when a load starts, loadAdRequest replaces both with the
     * DeviceInfoUtils values.
     */
    public void setConfigInfo(String appKey, String appSecret) {
        this.mAppKey = appKey;
        this.mAppSecret = appSecret;
    }

    /**
     * The listener is told a request is starting before it is sent. isInit is true, so a
     * successful load does not open the page.
     */
    public void loadAd() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1081, new Class[0], Void.TYPE).isSupported) {
            if (this.mFoxVideoListener != null) {
                this.mFoxVideoListener.onFoxRequestRewardVideo();
            }
            loadAdRequest(true);
        }
    }

    /**
     * A fresh load happens when request is true or no ad is held. After that load the page opens
     * with the constructor's mContext, not with the context passed here.
     */
    public void openNewVideoTask(Context context, boolean request) {
        Object[] objArr = {context, new Byte(request ? (byte) 1 : (byte) 0)};
        if (!PatchProxy.proxy(objArr, this, changeQuickRedirect, false, 1082, new Class[]{Context.class, Boolean.TYPE}, Void.TYPE).isSupported && context != null) {
            if (this.data == null || request) {
                loadAdRequest(false);
            } else {
                openActivity(context);
            }
        }
    }

    /**
     * onFoxAdClick fires before onFoxAdShow, and each call also sends a click report. The page URL
     * may already carry the userId added at load.
     */
    public void openActivity(Context context) {
        if (!PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1083, new Class[]{Context.class}, Void.TYPE).isSupported) {
            try {
                if (context != null && this.data != null) {
                    if (this.mFoxVideoListener != null) {
                        this.mFoxVideoListener.onFoxAdClick();
                        FoxBaseLogUtils.d("FoxVideoView——>onFoxAdClick");
                    }
                    if (this.mFoxVideoListener != null) {
                        this.mFoxVideoListener.onFoxAdShow();
                        FoxBaseLogUtils.d("FoxVideoView——>onFoxAdShow");
                    }
                    adClicked();
                    // The final argument 6 is passed through unchanged.
                    FoxActivity.startWithUrl(context, this.mkey, UrlUtils.withHttpPrefix(this.data.getActivityUrl()), 6);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadAdRequest(boolean isInit) {
        if (!PatchProxy.proxy(new Object[]{new Byte(isInit ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1084, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            try {
                FoxBaseLogUtils.d("FoxVideoView——>loadAdRequest->start");
                // Both keys are replaced even when only one of them is empty.
                if (DeviceInfoUtils.isStringEmpty(this.mAppKey) || DeviceInfoUtils.isStringEmpty(this.mAppSecret)) {
                    this.mAppKey = DeviceInfoUtils.getAppKey();
                    this.mAppSecret = DeviceInfoUtils.getAppSecret();
                }
                // A missing slot id or key ends the load with onFoxAdFailed, and no request is
                // sent.
                if (DeviceInfoUtils.isStringEmpty(this.mSlotId) || DeviceInfoUtils.isStringEmpty(this.mAppKey) || DeviceInfoUtils.isStringEmpty(this.mAppSecret)) {
                    if (this.mFoxVideoListener != null) {
                        this.mFoxVideoListener.onFoxAdFailed("app_key app_secret or adslot_id not set");
                    }
                    FoxBaseLogUtils.d("FoxVideoView——>onFailedToReceiveAd:app_key app_secret or adslot_id not set");
                    return;
                }
                FoxBaseLogUtils.d("FoxVideoView——>loadAdRequest");
                String md = DeviceInfoUtils.buildMdRequest(this.mSlotId);
                // nextInt(900000) gives 0 to 899999, so adding 100000 yields 100000 to 999999,
                // which is always six digits.
                int nonce = new SecureRandom().nextInt(900000) + 100000;
                long timestamp = System.currentTimeMillis();
                // request signature over the secret, device md, nonce and timestamp
                String signature = DeviceInfoUtils.sha1Hex("appSecret=" + this.mAppSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp);
                // The same md, nonce and timestamp that went into the signature are sent as
                // params, so they must match it.
                String device_id = DeviceInfoUtils.getImei();
                PostRequest<String> request = OkGo.post(AutoConfig.getConfigHostUrl());
                request.params("adslotId", this.mSlotId, new boolean[0]).params("appKey", this.mAppKey, new boolean[0]).params("md", md, new boolean[0]).params("timestamp", timestamp, new boolean[0]).params("nonce", nonce, new boolean[0]).params("signature", signature, new boolean[0]).params("isimageUrl", "1", new boolean[0]).params("device_id", device_id, new boolean[0]);
                // userId is sent only when non-empty. The same check gates the userId added to the
                // page URL.
                if (!DeviceInfoUtils.isStringEmpty(this.mUserId)) {
                    request.params("userId", this.mUserId, new boolean[0]);
                }
                request.execute(new StringCallback() {
                    public ChangeQuickRedirect changeQuickRedirect;

                    public void onSuccess(Response<String> response) {
                        if (!PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1090, new Class[]{Response.class}, Void.TYPE).isSupported) {
                            try {
                                // An empty body reports a fixed failure message. Without a
                                // listener it returns silently.
                                if (response == null || response.body() == null || DeviceInfoUtils.isStringEmpty(response.body())) {
                                    if (FoxVideoView.this.mFoxVideoListener != null) {
                                        FoxVideoView.this.mFoxVideoListener.onFoxAdFailed("获取活动失败");
                                        return;
                                    }
                                    return;
                                }
                                FoxBaseLogUtils.d("FoxVideoView——>loadAdRequest——>onSuccess:" + response.body());
                                FoxVideoView.this.mTmResponse = JsonUtils.fromJson(response.body(), FoxResponseBean.class);
                                // mTmResponse is already overwritten at this point, but data keeps
                                // any earlier ad and onFoxAdEmpty is reported.
                                if (FoxVideoView.this.mTmResponse == null || FoxVideoView.this.mTmResponse.getData() == null || DeviceInfoUtils.isStringEmpty(FoxVideoView.this.mTmResponse.getData().getActivityUrl())) {
                                    if (FoxVideoView.this.mFoxVideoListener != null) {
                                        FoxVideoView.this.mFoxVideoListener.onFoxAdEmpty();
                                    }
                                    return;
                                }
                                FoxVideoView.this.data = FoxVideoView.this.mTmResponse.getData();
                                FoxVideoView.this.is_exposure = false;
                                // Uri.encode percent-encodes the id, so "a b" becomes "a%20b". It
                                // is appended with "&" when the URL already has "?", and with "?"
                                // otherwise.
                                if (!(DeviceInfoUtils.isStringEmpty(FoxVideoView.this.data.getActivityUrl()) || DeviceInfoUtils.isStringEmpty(FoxVideoView.this.mUserId))) {
                                    if (FoxVideoView.this.data.getActivityUrl().contains("?")) {
                                        FoxVideoView.this.data.setActivityUrl(FoxVideoView.this.data.getActivityUrl() + "&userId=" + Uri.encode(FoxVideoView.this.mUserId));
                                    } else {
                                        FoxVideoView.this.data.setActivityUrl(FoxVideoView.this.data.getActivityUrl() + "?userId=" + Uri.encode(FoxVideoView.this.mUserId));
                                    }
                                }
                                // The listener hears of success once the new ad and its userId are
                                // held, so checkLocalData() or a show from onFoxAdSuccessed sees it.
                                if (FoxVideoView.this.mFoxVideoListener != null) {
                                    FoxVideoView.this.mFoxVideoListener.onFoxAdSuccessed();
                                }
                                // is_exposure was cleared with the new ad, so each ad loaded by this
                                // instance gets one exposure report.
                                FoxVideoView.this.adExposed();
                                // Only openNewVideoTask loads pass false, so only those open the
                                // page, using mContext.
                                if (!isInit) {
                                    FoxVideoView.this.openActivity(FoxVideoView.this.mContext);
                                }
                            } catch (Exception e) {
                                // A parse or listener exception reports a fixed failure message to
                                // the listener.
                                e.printStackTrace();
                                if (FoxVideoView.this.mFoxVideoListener != null) {
                                    FoxVideoView.this.mFoxVideoListener.onFoxAdFailed("请求失败");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (!PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1091, new Class[]{Response.class}, Void.TYPE).isSupported) {
                            super.onError(response);
                            FoxBaseLogUtils.d("FoxVideoView——>loadAdRequest——>onError:" + (response != null ? response.getException() : ""));
                            if (FoxVideoView.this.mFoxVideoListener != null) {
                                // The response's message is reported, or a fixed message when the
                                // response is null.
                                FoxVideoView.this.mFoxVideoListener.onFoxAdFailed(response != null ? response.message() : "请求失败");
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // This catch covers failures while the request is being built, before any callback
                // runs.
                FoxBaseLogUtils.d("FoxVideoView——>loadAdRequest——>onException:" + (e != null ? e.getCause() : ""));
                e.printStackTrace();
                if (this.mFoxVideoListener != null) {
                    this.mFoxVideoListener.onFoxAdFailed("请求失败");
                }
            }
        }
    }

    /**
     * Requires a parsed response. It fires at most once per loaded ad.
     */
    public void adExposed() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1085, new Class[0], Void.TYPE).isSupported && this.mTmResponse != null && !this.is_exposure) {
            doResponse(0);
            this.is_exposure = true;
        }
    }

    /**
     * Unlike adExposed, there is no once-only guard, so every openActivity sends another click
     * report.
     */
    public void adClicked() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1086, new Class[0], Void.TYPE).isSupported && this.mTmResponse != null) {
            doResponse(1);
            this.is_clicked = true;
        }
    }

    /**
     * Unlike the static helper in FoxViewMaidianUtils, this posts only device_id rather than
     * caller params. A logType of 0 selects the exposure URL and 1 the click URL, and the reply is
     * ignored.
     */
    private void doResponse(int logType) {
        if (!PatchProxy.proxy(new Object[]{new Integer(logType)}, this, changeQuickRedirect, false, 1087, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            try {
                if (this.data != null) {
                    String mUrl = null;
                    if (logType == 0) {
                        mUrl = this.data.getReportExposureUrl();
                    } else if (logType == 1) {
                        mUrl = this.data.getReportClickUrl();
                    }
                    if (!DeviceInfoUtils.isStringEmpty(mUrl)) {
                        FoxBaseLogUtils.d("FoxVideoView——>doResponse——>logType:" + logType + "——>url:" + mUrl);
                        ((PostRequest) OkGo.post(mUrl).params("device_id", DeviceInfoUtils.getImei(), new boolean[0])).execute(new StringCallback() {
                            public ChangeQuickRedirect changeQuickRedirect;

                            public void onSuccess(Response<String> response) {
                            }

                            @Override
                            public void onError(Response<String> response) {
                                if (!PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1092, new Class[]{Response.class}, Void.TYPE).isSupported) {
                                    super.onError(response);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void destory() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1088, new Class[0], Void.TYPE).isSupported) {
            try {
                FoxBaseLogUtils.d("FoxVideoView——>destroy:");
                // After removal, close events for mkey no longer reach update.
                CallbackRegistry.getInstance().removeListener(this.mkey, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches any eventId containing "key_ad_clos". A msg that is not a String throws
     * ClassCastException, which is caught and printed, and the listener is not called.
     */
    @Override
    public void update(String eventId, Object msg) {
        if (!PatchProxy.proxy(new Object[]{eventId, msg}, this, changeQuickRedirect, false, 1089, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            try {
                // An empty eventId or a null listener skips the event without an error.
                if (!DeviceInfoUtils.isStringEmpty(eventId) && eventId.contains("key_ad_clos") && this.mFoxVideoListener != null) {
                    FoxBaseLogUtils.d("FoxVideoView——>onAdActivityClose:" + ((String) msg));
                    this.mFoxVideoListener.onFoxAdClose((String) msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
