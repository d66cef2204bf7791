/*
 * Requests one ad from the serving endpoint with a signed POST, checks the JSON reply and hands
 * the ad data to the listener as a JSON string. Exposure and click reports are then sent at most
 * once per received ad, and openFoxActivity shows the ad's activity page. The constructor
 * registers the instance with the shared listener manager under a random key; update receives
 * activity-close events through that registration, and destroy removes it. Set the listener, and
 * optionally the credentials, before loadAd; adExposed and adClicked do nothing until a load has
 * succeeded.
 */
package com.bravavik.android.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.bravavik.android.view.interfaces.FoxNsTmListener;
import com.bravavik.android.view.util.FoxViewMaidianUtils;
import com.bravavik.android.view.video.FoxListenerObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxGsonUtil;
import com.bravavik.android.view.video.utils.FoxListenerManager;
import com.bravavik.tm.base.exception.SDKErrorCode;
import com.bravavik.tm.base.okgo.OkGo;
import com.bravavik.tm.base.okgo.callback.StringCallback;
import com.bravavik.tm.base.okgo.model.Response;
import com.bravavik.tm.base.okgo.request.PostRequest;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseLogger;
import com.bravavik.tm.base.util.FoxBaseSPUtils;

import java.util.UUID;

public class FoxCustomerTm implements FoxListenerObserver {
    private static final String TAG = "FoxCustomerTm";
    private Context mContext;
    private FoxNsTmListener mAdListener;//广告返回数据监听
    private FoxResponseBean mTmResponse;//接口返回数据
    private FoxResponseBean.DataBean data;//接口返回数据
    /**
     * Sent as the isimageUrl parameter. Only the three-argument loadAd changes it, and the new
     * value stays in effect for later loads on this instance.
     */
    private int mUserImageUrl = 1;//是否输出图片链接，0-否，1-是
    private int mAdslotId;//广告位id
    private String mkey;
    private String mAppKey;
    private String mAppSecret;
    private String mUserId;
    /**
     * Together with is_exposure, this limits reporting to once per delivered ad; both flags are
     * reset after each successful load.
     */
    private boolean is_clicked = false;
    private boolean is_exposure = false;

    public FoxCustomerTm(Context context) {
        mContext = context;
        // This key identifies the instance to the observer registry and to FoxActivity.
        // openFoxActivity also stores the slot id under this key in shared preferences.
        mkey = UUID.randomUUID().toString();//随机生成一个对象标记
        FoxListenerManager.getInstance().registrationObserver(mkey, this);
    }

    public void setAdListener(FoxNsTmListener adListener) {
        mAdListener = adListener;
    }

    /**
     * 加载广告
     */
    public void loadAd(int adslot_id) {
        mAdslotId = adslot_id;
        // An empty user id means no userId request parameter and no suffix on the activity URL. It
        // also clears any id left from an earlier call.
        mUserId = "";
        loadAdRequest(adslot_id, mUserId);
    }

    /**
     * 加载广告
     *
     * @param userId    非空时附加到活动链接
     */
    public void loadAd(int adslot_id, String userId) {
        mAdslotId = adslot_id;
        mUserId = userId;
        loadAdRequest(adslot_id, mUserId);
    }

    /**
     * 配置自定义参数
     *
     * @param useImageUrl 是否输出图片链接，0-否，1-是
     */
    public void loadAd(int adslot_id, String userId, int useImageUrl) {
        mAdslotId = adslot_id;
        mUserId = userId;
        mUserImageUrl = useImageUrl;
        loadAdRequest(adslot_id, mUserId);
    }

    //手动设置配置信息
    public void setConfigInfo(String appKey, String appSecret) {
        // Credentials set here win over the configured ones. loadAdRequest falls back to the
        // configured pair only if either value is empty, and it then overwrites both fields.
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    /**
     * 打开 Activity
     */
    public void openFoxActivity(String url) {
        // An empty URL opens nothing and stores nothing.
        if (!FoxBaseCommonUtils.isEmpty(url)) {
            FoxBaseLogger.jLog().d("FoxCustomerTm——>openFoxActivity:url->" + url);
            if (!FoxBaseCommonUtils.isEmpty(mkey)) {
                // The slot id is stored as a string under this instance's key, for example slot
                // 123 is saved as "123".
                FoxBaseSPUtils.getInstance().setString(mkey, mAdslotId + "");
            }
            FoxActivity.starActivity(mContext, mkey, url, 7);
        }
    }

    /**
     * 广告曝光
     */
    public void adExposed() {
        // Without a loaded response there is no ad data to report, so the call is ignored.
        if (mTmResponse != null && !is_exposure) {
            doResponse(0);
            is_exposure = true;
        }
    }

    /**
     * 广告点击
     */
    public void adClicked() {
        if (mTmResponse != null && !is_clicked) {
            doResponse(1);
            is_clicked = true;
        }
    }

    /**
     * ActivityClose-广告页面返回
     */
    @Override
    public void update(String event, Object msg) {
        try {
            if (!FoxBaseCommonUtils.isEmpty(event)) {
                // The event name is matched by substring, and msg must be a String. Any other type
                // throws in the cast and is swallowed by the catch below.
                if (event.contains("key_ad_clos") && mAdListener != null) {
                    FoxBaseLogger.jLog().d("FoxCustomerTm——>onAdActivityClose:" + (String) msg);
                    mAdListener.onAdActivityClose((String) msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            FoxBaseLogger.jLog().d("FoxCustomerTm——>destroy:");
            // Undoes the registration made in the constructor.
            FoxListenerManager.getInstance().unregistrationObserver(mkey, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求广告信息
     */
    private void loadAdRequest(final int adslotId, final String userId) {
        try {
            FoxBaseLogger.jLog().d("FoxCustomerTm——>loadAdRequest->start");
            //未手动配置时读取配置文件里的appKey和appSecret
            if (FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                mAppKey = FoxBaseCommonUtils.getAppKey();
                mAppSecret = FoxBaseCommonUtils.getAppSecret();
            }
            // A slot id of 0 counts as unset. The request is skipped in that case, and the failure
            // reaches the caller only if a listener is set.
            if (adslotId == 0 || FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                if (mAdListener != null) {
                    mAdListener.onFailedToReceiveAd(SDKErrorCode.OTHER, "ad_slotId or appKey or appSecret is empty!");
                    FoxBaseLogger.jLog().d("FoxCustomerTm——>onFailedToReceiveAd:" + "app_key app_secret or adslot_id not set");
                }
                return;
            }
            FoxBaseLogger.jLog().d("FoxCustomerTm——>loadAdRequest");
            String md = FoxBaseCommonUtils.getMD();
            // Math.random() is in [0,1), so (r*9+1) is in [1,10) and the product is in
            // [100000,1000000). The result is therefore always a six-digit nonce; for example,
            // r=0.5 gives 550000.
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            long timestamp = System.currentTimeMillis();
            // The secret is hashed but never sent. The string joins appSecret, md, nonce and
            // timestamp in that fixed order, using the same md, nonce and timestamp values passed
            // as parameters below.
            String signature = FoxBaseCommonUtils.sha1("appSecret=" + mAppSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp);
            String imei = FoxBaseCommonUtils.getIMEI();

            PostRequest<String> stringGetRequest = OkGo.<String>post("https://engine.adserver.example/index/sdk/serving")
                    .params("adslotId", adslotId + "")
                    .params("appKey", mAppKey)
                    .params("md", md)
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", signature)
                    .params("sourceType", "1")
                    .params("isimageUrl", mUserImageUrl)
                    .params("device_id", imei + "");
            // The userId parameter is added only when a non-empty id was given.
            if (!FoxBaseCommonUtils.isEmpty(userId)) {
                stringGetRequest.params("userId", userId);
            }
            stringGetRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        // A null response or empty body skips parsing and is reported as a data
                        // error in the else branch.
                        if (response != null && !FoxBaseCommonUtils.isEmpty(response.body())) {
                            FoxBaseLogger.jLog().d("FoxCustomerTm——>loadAdRequest——>onSuccess:" + response.body());
                            // The response fields are assigned only after the data checks below,
                            // so a failed check keeps the last delivered ad.
                            FoxResponseBean tmResponse = FoxGsonUtil.GsonToBean(response.body(), FoxResponseBean.class);
                            if (tmResponse == null) {
                                if (mAdListener != null) {
                                    mAdListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                                }
                                return;
                            }
                            FoxResponseBean.DataBean newData = tmResponse.getData();
                            if (newData == null) {
                                if (mAdListener != null) {
                                    mAdListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据为空");
                                }
                                return;
                            }
                            // The endpoint can mark an ad as not deliverable through the SDK; such
                            // an ad is rejected with SDK_TYPE_LIMIT.
                            if (!newData.isSdkType()) {
                                if (mAdListener != null) {
                                    mAdListener.onFailedToReceiveAd(SDKErrorCode.SDK_TYPE_LIMIT, "SDK广告投放限制");
                                }
                                return;
                            }
                            if (FoxBaseCommonUtils.isEmpty(newData.getActivityUrl())) {
                                if (mAdListener != null) {
                                    mAdListener.onFailedToReceiveAd(SDKErrorCode.ACTIVITY_URL_INVALID, "活动URL为空");
                                }
                                return;
                            }
                            mTmResponse = tmResponse;
                            data = newData;
                            if (!FoxBaseCommonUtils.isEmpty(data.getActivityUrl()) && !FoxBaseCommonUtils.isEmpty(mUserId)) {
                                if (data.getActivityUrl().contains("?")) {
                                    data.setActivityUrl(data.getActivityUrl() + "&" + "userId" + "=" + mUserId);
                                } else {
                                    data.setActivityUrl(data.getActivityUrl() + "?" + "userId" + "=" + mUserId);
                                }
                            }
                            // A new ad starts unreported, so its exposure and click can each be
                            // sent once.
                            is_exposure =false;
                            is_clicked =false;
                            // The listener receives the data bean serialized back to JSON,
                            // including the activity URL with any appended user id.
                            mAdListener.onReceiveAd(FoxGsonUtil.GsonString(data));
                        } else {
                            if (mAdListener != null) {
                                mAdListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                            }
                        }

                    } catch (Exception e) {
                        if (mAdListener != null) {
                            mAdListener.onFailedToReceiveAd(SDKErrorCode.OTHER, e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    FoxBaseLogger.jLog().d("FoxCustomerTm——>loadAdRequest——>onError:" + (response != null ? response.getException() : ""));
                    if (mAdListener != null) {
                        // The HTTP response code and body are passed through as the error code and
                        // message.
                        mAdListener.onFailedToReceiveAd(response.code(), response.body());
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers exceptions thrown while the request is being built or submitted,
            // before any callback runs.
            FoxBaseLogger.jLog().d("FoxCustomerTm——>loadAdRequest——>onException:" + (e != null ? e.getCause() : ""));
            e.printStackTrace();
            if (mAdListener != null) {
                mAdListener.onFailedToReceiveAd(SDKErrorCode.OTHER, e.getMessage());
            }
        }
    }

    /**
     * The callers pass logType 0 for exposure and 1 for a click. The report uses data from the
     * last successful load, together with the fixed access type and the device id.
     */
    private void doResponse(int logType) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("slotAccessType", "1");
        params.put("device_id", FoxBaseCommonUtils.getIMEI());
        FoxViewMaidianUtils.doResponse(logType, data, params);
    }
}
