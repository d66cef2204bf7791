/*
 * Runs one web-based ad slot. A signed POST fetches an ad description, and the returned activity
 * page, or an engine URL built from key, slot, user and device, is shown in WebViews. With no
 * container passed to init, pages open in full-screen popup dialogs (activity, reward, my-prize).
 * With a container, an insert WebView is placed in it, and only the reward and prize dialogs are
 * built. The expected order is init, loadAd, show (automatic unless caching), and destroy last.
 * Back presses go through onKeyBack, which closes dialogs and walks page history before the host
 * activity handles the key.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.exception.SDKErrorCode;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.callback.StringCallback;
import com.bravavik.android.base.okgo.model.Response;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.base.util.FoxBaseCommonUtils;
import com.bravavik.android.base.util.FoxBaseGsonUtil;
import com.bravavik.android.base.util.FoxBaseKeyboardUtils;
import com.bravavik.android.base.util.FoxBaseLogger;
import com.bravavik.android.base.util.FoxBaseScreenUtils;
import com.bravavik.android.base.util.xpopup.XPopup;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.base.util.xpopup.interfaces.XPopupCallback;
import com.bravavik.android.nativead.bean.AdResponseBean;
import com.bravavik.android.nativead.jsbridge.BridgeHandler;
import com.bravavik.android.nativead.jsbridge.CallBackFunction;
import com.bravavik.android.nativead.jsbridgeimpl.impl.DefaultCallBackFunction;
import com.bravavik.android.nativead.util.AdLogUtils;
import com.bravavik.android.nativead.util.TuiaUtil;
import com.bravavik.android.view.util.FoxViewMaidianUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONObject;

import java.util.Map;

public class Ad {
    /**
     * Patch hook handed to every PatchProxy.proxy call in this class. When a patch claims a method
     * through it, that method's own body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Format templates for the engine URLs, read once when the class loads. initUrl fills them
     * with String.format, so a template must not need more arguments than initUrl supplies, or
     * formatting throws.
     */
    protected static final String ROOT_AD_PATH_COMM = AutoConfig.getConfigHostComm();
    protected static final String ROOT_AD_PATH_MORE = AutoConfig.getConfigHostMore();

    /**
     * Older-host templates, used only when ad_type is AD_URL_OLD. They receive one argument fewer
     * than the new templates: no container flag.
     */
    protected static final String ROOT_AD_PATH_COMM_OLD = AutoConfig.getConfigHostOldComm();
    protected static final String ROOT_AD_PATH_MORE_OLD = AutoConfig.getConfigHostOldMore();


    /**
     * Type codes that select which WebView and dialog initDialogAd and resetDialogSize work on;
     * there, any value other than DIALOG_AD_TYPE_ACTIVITY is treated as reward. The insert WebView
     * is built with 100 + 200 = 300.
     */
    protected static final int DIALOG_AD_TYPE_ACTIVITY = 100;
    /**
     * 弹出奖励
     */
    protected static final int DIALOG_AD_TYPE_REWARD = 200;
    /**
     * Loaded into a WebView when its dialog is closed by the back key. It is also compared with
     * the previous history entry to tell that nothing is left to go back to.
     */
    protected static final String BLANK_URL = "about:blank";
    private static final String TAG = "FoxNewNativeAd";
    /**
     * 开发者申请的应用ID
     */
    private String mAppKey;
    /**
     * 开发者申请的应用密钥
     */
    private String mAppSecret;

    /**
     * md, nonce, timestamp and signature are rebuilt on every loadAd call and sent together, so
     * each request carries its own signature.
     */
    private String md;//加密锁
    private int nonce;//随机数
    private long timestamp;//时间戳

    private String signature;
    private String mSlotId;
    /**
     * Read from FoxBaseCommonUtils.getIMEI on each load and sent as device_id. The string
     * concatenation there turns a null value into the text "null".
     */
    private String imei;

    /**
     * If still empty at init, this takes the device id. After init it is therefore normally
     * non-empty, so loadAd sends it and appends it to the activity URL.
     */
    private String mUserId;

    private String mDeviceId;
    /**
     * AD_NEW_LOADING_SHOW unless the five-argument constructor passes another value. It is only
     * used as an argument to the engine URL templates.
     */
    private int mUseLoading = 1;
    private Activity mActivity;
    /**
     * 服务器返回结果
     */
    private AdResponseBean.DataBean data;
    /**
     * 普通活动dialog
     */
    private BasePopupView mActivityDialog;
    /**
     * 我的礼品dialog
     */
    private BasePopupView mMyPrizeDialog;
    /**
     * 领取奖励dialog
     */
    private BasePopupView mRewardDialog;

    private BasePopupView mDownloadDialog;

    /**
     * 活动webView
     */
    private AdWebView mActivityWebView;
    /**
     * 领取奖励webView
     */
    private AdWebView mRewardWebView;

    /**
     * 插屏广告webView
     */
    private AdWebView mInsertWebView;
    /**
     * May be null. Every call site checks it first, so a load started before init fails without
     * any notification.
     */
    private AdCallBack mAdCallBack;
    /**
     * Selects the display mode: null means dialog mode; otherwise the insert WebView lives in this
     * container. init, show, resetAdSize and onKeyBack all branch on it.
     */
    private FrameLayout mAdWrap;
    /**
     * 客户端打开通用的信息流的URL
     */
    private String mCommEngineUrl;
    /**
     * 更多页
     */
    private String mMoreEngineUrl;
    /**
     * 活动页当前页面
     */
    protected String mActivityHost;
    /**
     * Set from outside through the setters. onKeyBack reads both flags to decide whether the back
     * key should close an H5 modal instead of navigating, and it clears isRewadShow when it does.
     */
    private boolean isRewadShow;
    private boolean isLandPageShow;

    public String getAppKey() {
        return mAppKey;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getUserId() {
        return mUserId;
    }

    public FrameLayout getAdWrap() {
        return mAdWrap;
    }

    public AdWebView getActivityWebView() {
        return mActivityWebView;
    }

    public BasePopupView getMyPrizeDialog() {
        return mMyPrizeDialog;
    }

    public AdWebView getRewardWebView() {
        return mRewardWebView;
    }

    public AdWebView getInsertWebView() {
        return mInsertWebView;
    }

    public AdCallBack getAdCallBack() {
        return mAdCallBack;
    }

    public BasePopupView getActivityDialog() {
        return mActivityDialog;
    }

    public BasePopupView getRewardDialog() {
        return mRewardDialog;
    }

    public AdResponseBean.DataBean getData() {
        return data;
    }

    public String getActivityHost() {
        return mActivityHost;
    }

    public void setActivityHost(String activityHost) {
        mActivityHost = activityHost;
    }

    public android.app.Activity getActivity() {
        return mActivity;
    }

    public boolean isRewadShow() {
        return isRewadShow;
    }

    public void setRewadShow(boolean rewadShow) {
        isRewadShow = rewadShow;
    }

    public boolean isLandPageShow() {
        return isLandPageShow;
    }

    public void setLandPageShow(boolean landPageShow) {
        isLandPageShow = landPageShow;
    }

    /**
     * Gates that let each successful load report at most one click and one exposure. loadAd resets
     * both only after a response passes every check.
     */
    private boolean is_clicked = false;//广告是否点击
    private boolean is_exposure = false;//广告是否曝光

    public static final int AD_URL_OLD = 1;
    public static final int AD_URL_NEW = 2;
    /**
     * Selects the URL template family in initUrl. In onKeyBack, the modal-closing back path
     * applies only to AD_URL_NEW. init overwrites this default.
     */
    private int ad_type = AD_URL_NEW;//1：老地址 2：新地址

    public static final int AD_NEW_LOADING_HIDE = 0;
    public static final int AD_NEW_LOADING_SHOW = 1;

    /**
     * Created in setWebviewClient only for WebViews that exist, so mActivityWebViewClient stays
     * null in container mode.
     */
    private AdWebViewClient mActivityWebViewClient;
    private AdWebViewClient mRewardWebViewClient;

    public String getCommEngineUrl() {
        return mCommEngineUrl;
    }

    public String getMoreEngineUrl() {
        return mMoreEngineUrl;
    }

    public int getAd_type() {
        return ad_type;
    }

    /**
     * 初始化，一定要设置
     *
     * @param appKey
     * @param slotId
     */
    public Ad(String appKey, String slotId) {
        // Passes empty user and device ids; init later derives both from the phone signature.
        this(appKey, slotId, "", "", AD_NEW_LOADING_SHOW);
    }

    /**
     * 初始化，一定要设置
     *
     * @param appKey
     * @param slotId
     * @param userId
     */
    public Ad(String appKey, String slotId, String userId) {
        // The device id starts empty and init fills it; the given user id is kept unless it is
        // empty.
        this(appKey, slotId, userId, "", AD_NEW_LOADING_SHOW);
    }

    /**
     * 初始化，一定要设置
     *
     * @param appKey
     * @param slotId
     * @param userId
     * @param deviceId
     */
    public Ad(String appKey, String slotId, String userId, String deviceId) {

        this(appKey, slotId, userId, deviceId, AD_NEW_LOADING_SHOW);
    }

    /**
     * Key and secret are read from FoxBaseCommonUtils and copied into TuiaAdConfig; slot, user,
     * device and the loading flag come from the arguments. No views are created here, so init is
     * still required before loading or showing.
     */
    public Ad(String appKey, String slotId, String userId, String deviceId, int type) {
        mAppKey = FoxBaseCommonUtils.getAppKey();
        mAppSecret = FoxBaseCommonUtils.getAppSecret();
        TuiaAdConfig.setAppKey(mAppKey);
        TuiaAdConfig.setAppSecret(mAppSecret);
        mSlotId = slotId;
        mUserId = userId;
        mDeviceId = deviceId;
        mUseLoading = type;
    }

    /**
     * 设置广告key.secret
     *
     * @param appKey
     * @param appSecret
     */
    public void setConfigInfo(String appKey, String appSecret) {
        // If a patch registered through changeQuickRedirect handles this method, the call returns
        // here. The same guard opens most methods below.
        if (PatchProxy.proxy(new Object[]{appKey, appSecret}, this, changeQuickRedirect, false, 1663, new Class[]{String.class, String.class}, Void.TYPE).isSupported)
            return;
        // If either value is empty, both keep their old values, so key and secret are only ever
        // replaced as a pair.
        if (FoxBaseCommonUtils.isEmpty(appKey) || FoxBaseCommonUtils.isEmpty(appSecret)) {
            return;
        }
        mAppKey = appKey;
        mAppSecret = appSecret;
        // Copied into TuiaAdConfig, as in the constructor and in loadAd.
        TuiaAdConfig.setAppKey(mAppKey);
        TuiaAdConfig.setAppSecret(mAppSecret);
    }

    /**
     * 初始化广告
     *
     * @param activity
     * @param adWrap      广告容器
     * @param ad_type     广告类型  1：老地址 2：新地址
     * @param adCallBack
     */
    public void init(Activity activity, FrameLayout adWrap, int ad_type, AdCallBack adCallBack) {
        if (PatchProxy.proxy(new Object[]{activity, adWrap, new Integer(ad_type), adCallBack}, this, changeQuickRedirect, false, 1664, new Class[]{Activity.class, FrameLayout.class, Integer.TYPE, AdCallBack.class}, Void.TYPE).isSupported)
            return;
        // These fields must be set before initUrl, which formats mAppKey, mSlotId and the ids and
        // reads getAdWrap() for the container flag.
        mActivity = activity;
        mAdWrap = adWrap;
        mAdCallBack = adCallBack;
        this.ad_type = ad_type;
        // Missing ids fall back in a chain: the device id comes from the phone signature, then the
        // user id from the device id. For example, if both are empty and the signature is s1, then
        // deviceId = userId = s1.
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = TuiaUtil.getPhoneSign(activity);
        }
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = mDeviceId;
        }
        AdLogUtils.vTag(TAG, "deviceId====>" + mDeviceId);
        // initUrl runs after the ids are settled. initWebView must run before the dialog and
        // insert setup, because those read the WebView fields it fills.
        initUrl();
        AdLogUtils.vTag(TAG, "mCommEngineUrl====>" + mCommEngineUrl);
        initWebView();

        // Dialog mode builds the activity, reward and prize dialogs. Container mode skips the
        // activity dialog and attaches the insert WebView to the container, so mActivityDialog
        // stays null there.
        if (mAdWrap == null) {
            initDialogAd(DIALOG_AD_TYPE_ACTIVITY);
            initDialogAd(DIALOG_AD_TYPE_REWARD);
            initMyPrizeDialog();
        } else {
            initDialogAd(DIALOG_AD_TYPE_REWARD);
            initInsertAd();
            initMyPrizeDialog();
        }
        // Clients are attached last, once every WebView exists; the insert WebView already got its
        // client in initInsertAd.
        setWebviewClient();
        MaidianUtil.build("init", this)
                .post();
        // The keyboard listener reads the dialog and WebView fields each time the keyboard
        // changes, not at registration, so it sees the state at that moment.
        registerSoftInput(activity);
    }

    /**
     * 初始化URL
     */
    private void initUrl() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1665, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Only the two known types set URLs; any other ad_type leaves both URLs unchanged (null on
        // the first init). The new templates also receive a boolean that is true when a container
        // was given.
        switch (ad_type) {
            case AD_URL_OLD:
                mCommEngineUrl = String.format(
                        ROOT_AD_PATH_COMM_OLD,
                        "0.0.4.7",
                        47,
                        mAppKey,
                        mSlotId,
                        mUserId,
                        mDeviceId,
                        mUseLoading);

                mMoreEngineUrl = String.format(
                        ROOT_AD_PATH_MORE_OLD,
                        "0.0.4.7",
                        47,
                        mAppKey,
                        mSlotId,
                        mUserId,
                        mDeviceId,
                        mUseLoading);
                break;
            case AD_URL_NEW:
                mCommEngineUrl = String.format(
                        ROOT_AD_PATH_COMM,
                        "0.0.4.7",
                        47,
                        mAppKey,
                        mSlotId,
                        mUserId,
                        mDeviceId,
                        mUseLoading, getAdWrap() != null);

                mMoreEngineUrl = String.format(
                        ROOT_AD_PATH_MORE,
                        "0.0.4.7",
                        47,
                        mAppKey,
                        mSlotId,
                        mUserId,
                        mDeviceId,
                        mUseLoading, getAdWrap() != null);
                break;
        }
    }

    /**
     * 加载广告
     *
     * @param activity
     * @param isCacheAd 是否缓存广告
     *                  true:广告加载成功后不立即显示，需调用show()显示
     *                  false:广告加载成功后立即自动显示，不需要手动调用show()
     */
    public void loadAd(final Activity activity, final boolean isCacheAd) {
        if (PatchProxy.proxy(new Object[]{activity, new Byte(isCacheAd ? (byte) 1 : (byte) 0)}, this,
                changeQuickRedirect, false, 1666, new Class[]{Activity.class, Boolean.TYPE}, Void.TYPE).isSupported)
            return;
        try {
            FoxBaseLogger.jLog().d("FoxNewNativeAd——>loadAdRequest->start");
            // An empty key or secret is reloaded from FoxBaseCommonUtils before the check below.
            if (FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                mAppKey = FoxBaseCommonUtils.getAppKey();
                mAppSecret = FoxBaseCommonUtils.getAppSecret();
            }
            // A missing slot, key or secret ends the load with SDKErrorCode.OTHER, and no request
            // is sent.
            if (FoxBaseCommonUtils.isEmpty(mSlotId) || FoxBaseCommonUtils.isEmpty(mAppKey)
                    || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                if (mAdCallBack != null) {
                    FoxBaseLogger.jLog().d("FoxNewNativeAd——>onFailedToReceiveAd:app_key app_secret or adslot_id not set");
                    mAdCallBack.onFailedToReceiveAd(SDKErrorCode.OTHER, "ad_slotId or appKey or appSecret is empty!");
                }
                return;
            }
            TuiaAdConfig.setAppKey(mAppKey);
            TuiaAdConfig.setAppSecret(mAppSecret);

            FoxBaseLogger.jLog().d("FoxNewNativeAd——>loadAdRequest");
            // md depends only on the slot id. nonce and timestamp change on every call, so the
            // signature differs between requests.
            md = FoxBaseCommonUtils.getMD(mSlotId);
            // The nonce always has six digits: a random value in [0,1) maps to [100000, 1000000).
            // For example, 0.5 gives (4.5 + 1) * 100000 = 550000, and the int cast drops any
            // fraction.
            nonce = (int) ((Math.random() * 9 + 1) * 100000);
            timestamp = System.currentTimeMillis();
            // The signed text is appSecret=…&md=…&nonce=…&timestamp=… in exactly this order;
            // changing the order or the separators changes the SHA-1. The secret itself is not
            // sent, only the signature.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("appSecret=")
                    .append(mAppSecret)
                    .append("&")
                    .append("md=")
                    .append(md)
                    .append("&")
                    .append("nonce=")
                    .append(nonce)
                    .append("&")
                    .append("timestamp=")
                    .append(timestamp);
            signature = FoxBaseCommonUtils.sha1(stringBuffer.toString());
            imei = FoxBaseCommonUtils.getIMEI();


            // The request goes to the config host URL, not to the engine templates; sourceType and
            // isimageUrl are always "1".
            PostRequest params = OkGo.<String>post(AutoConfig.getConfigHostUrl()).params("adslotId", mSlotId)
                    .params("appKey", mAppKey)
                    .params("md", md)
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", signature)
                    .params("sourceType", "1")
                    .params("isimageUrl", "1")
                    .params("device_id", imei + "");
            //如果APP未设置userID,默认userid为空
            if (!FoxBaseCommonUtils.isEmpty(mUserId)) {
                // After init this branch is normally taken, because init copies the device id into
                // an empty user id.
                params.params("userId", mUserId);
            }

            // The response is checked in stages: body, parsed bean, data, SDK flag, activity URL.
            // Each failing stage reports its own error code and stops.
            params.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1683, new Class[]{Response.class}, Void.TYPE).isSupported)
                        return;
                    if (response != null && !FoxBaseCommonUtils.isEmpty(response.body())) {
                        try {
                            FoxBaseLogger.jLog().d("FoxNewNativeAd——>loadAdRequest——>onSuccess:" + response.body());
                            AdResponseBean adResponseBean = FoxBaseGsonUtil.GsonToBean(response.body(),
                                    AdResponseBean.class);
                            if (adResponseBean == null) {
                                if (mAdCallBack != null) {
                                    mAdCallBack.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                                }
                                return;
                            }
                            // data is assigned before the later checks, so a response rejected by
                            // the SDK or URL check still replaces the previous ad data.
                            data = adResponseBean.getData();
                            if (data == null) {
                                if (mAdCallBack != null) {
                                    mAdCallBack.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据为空");
                                }
                                return;
                            }

                            // A response with the SDK flag off is refused with SDK_TYPE_LIMIT,
                            // even when it carries a URL.
                            if (!data.isSdkType()) {
                                if (mAdCallBack != null) {
                                    mAdCallBack.onFailedToReceiveAd(SDKErrorCode.SDK_TYPE_LIMIT, "SDK广告投放限制");
                                }
                                return;
                            }
                            if (FoxBaseCommonUtils.isEmpty(data.getActivityUrl())) {
                                if (mAdCallBack != null) {
                                    mAdCallBack.onFailedToReceiveAd(SDKErrorCode.ACTIVITY_URL_INVALID, "活动URL为空");
                                }
                                return;
                            }
                            //如果APP设置了userID,拼接起来
                            if (!FoxBaseCommonUtils.isEmpty(mUserId)) {
                                if (data.getActivityUrl().contains("?")) { //之前有参数
                                    data.setActivityUrl(data.getActivityUrl() + "&userId=" + mUserId);
                                } else {
                                    data.setActivityUrl(data.getActivityUrl() + "?userId=" + mUserId);
                                }
                            }

                            // Reset only when every check passes, so a failed reload keeps the
                            // previous ad's flags.
                            is_exposure = false; //可以开始计算曝光
                            is_clicked = false;
                            // The plain onReceiveAd runs first; a DefaultAdCallBack then also
                            // receives the data through its overload.
                            if (mAdCallBack != null) {
                                mAdCallBack.onReceiveAd();
                                if (mAdCallBack instanceof DefaultAdCallBack) {
                                    ((DefaultAdCallBack) mAdCallBack).onReceiveAd(data);
                                }
                            }

                            // Without caching, the ad shows at once. With caching, the caller
                            // calls show later, which opens data's activity URL.
                            if (!isCacheAd) {
                                show();
                            }
                        } catch (Exception e) {
                            // Any exception from parsing, from the app's callbacks or from show
                            // becomes an OTHER failure carrying the exception message.
                            if (mAdCallBack != null) {
                                mAdCallBack.onFailedToReceiveAd(
                                        SDKErrorCode.OTHER,
                                        e.getMessage());
                            }
                        }
                    } else {
                        if (mAdCallBack != null) {
                            mAdCallBack.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1684, new Class[]{Response.class}, Void.TYPE).isSupported)
                        return;
                    super.onError(response);
                    FoxBaseLogger.jLog().d("FoxNewNativeAd——>loadAdRequest——>onError:"
                            + (response != null ? response.getException() : ""));
                    if (mAdCallBack != null) {
                        mAdCallBack.onFailedToReceiveAd(response.code(), response.body());
                    }

                }
            });
        } catch (Exception e) {
            // Exceptions while building or sending the request are only logged; no callback runs.
            FoxBaseLogger.jLog().d("FoxNewNativeAd——>loadAdRequest——>onException:" + (e != null ? e.getCause() : ""));
            e.printStackTrace();
        }
    }

    /**
     * 广告曝光
     */
    public void adExposed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1667, new Class[0], Void.TYPE).isSupported)
            return;
        // statusType 0 is the exposure report. It is sent once per load, and the flag is set even
        // when the report fails, because doResponse catches its own exceptions.
        if (!is_exposure) {
            doResponse(0); //广告曝光 调用接口
            is_exposure = true;
        }
    }


    /**
     * 广告点击
     */
    private void adClicked() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1668, new Class[0], Void.TYPE).isSupported)
            return;
        // statusType 1 is the click report. show calls this each time it opens data's activity
        // URL, so repeated show calls still report one click per load.
        if (is_clicked == false) {
            doResponse(1);
            is_clicked = true;
        }
    }

    /**
     * 点击和有效曝光回传反馈
     *
     * @param statusType
     */
    private void doResponse(int statusType) {
        if (PatchProxy.proxy(new Object[]{new Integer(statusType)}, this, changeQuickRedirect, false, 1669, new Class[]{Integer.TYPE}, Void.TYPE).isSupported)
            return;
        try {
            // Every report carries slotAccessType=2. Failures are printed and swallowed, so
            // callers never see them.
            Map<String, String> hashMap = new ArrayMap<>();
            hashMap.put("slotAccessType", "2");
            FoxViewMaidianUtils.doResponse(statusType, data, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 重新设置adSlotId并刷新URL
     *
     * @param adSlotId
     */
    public void resetSlotId(String adSlotId) {
        if (PatchProxy.proxy(new Object[]{adSlotId}, this, changeQuickRedirect, false, 1670, new Class[]{String.class}, Void.TYPE).isSupported)
            return;
        // Only the engine URLs are rebuilt. data from an earlier load is kept, so show still opens
        // its activity URL until loadAd runs again.
        this.mSlotId = adSlotId;
        initUrl();
    }

    /**
     * 开发者在广告加载成功后并且app已跳转的页面，需要广告就调用该方法进行展示,或者需要缓存广告，可以在广告加载成功后调用该方法进行展示
     */
    public void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1671, new Class[0], Void.TYPE).isSupported)
            return;
        // Before init, or once the activity is finishing or destroy has cleared it, nothing
        // happens, not even the show event.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (mAdWrap == null) {
            if (mActivityWebViewClient != null) {
                mActivityWebViewClient.setNeedClearHistory(true);
            }
            if (mActivityWebView != null) {
                // The loaded ad's activity URL is preferred and counted as a click. With no data
                // or an empty URL, the engine URL is loaded instead and no click is reported.
                if (data != null && !FoxBaseCommonUtils.isEmpty(data.getActivityUrl())) {
                    adClicked();
                    mActivityWebView.loadUrl(data.getActivityUrl());
                } else {
                    mActivityWebView.loadUrl(mCommEngineUrl);
                }
                // The dialog opens only when the activity WebView exists, after its load has been
                // started.
                mActivityDialog.show();
            }
        } else {
            // Container mode has no dialog. The insert WebView already sits in the container, so
            // showing only needs a URL load.
            if (mInsertWebView != null) {
                if (data != null && !FoxBaseCommonUtils.isEmpty(data.getActivityUrl())) {
                    adClicked();
                    mInsertWebView.loadUrl(data.getActivityUrl());
                } else {
                    mInsertWebView.loadUrl(mCommEngineUrl);
                }
            }
        }
        // The show event is posted in both modes, even when the matching WebView is null.
        MaidianUtil.build("show", this)
                .post();
        FoxBaseLogger.jLog().d("FoxNewNativeAd——>show()");
    }

    /**
     * 设置广告不可见
     */
    public void hide() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1672, new Class[0], Void.TYPE).isSupported)
            return;
        if (mActivity == null || mActivity.isFinishing())
            return;
        // Closes whichever of the three dialogs is open. The insert WebView in container mode is
        // left in place.
        if (null != mRewardDialog && mRewardDialog.isShow()) {
            mRewardDialog.dismiss();
        }
        if (null != mActivityDialog && mActivityDialog.isShow()) {
            mActivityDialog.dismiss();
        }
        if (null != mMyPrizeDialog && mMyPrizeDialog.isShow()) {
            mMyPrizeDialog.dismiss();
        }
        MaidianUtil.build("hide", this)
                .post();
        FoxBaseLogger.jLog().d("FoxNewNativeAd——>hide()");
    }

    /**
     * 监听键盘
     *
     * @param activity
     */
    private void registerSoftInput(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 1673, new Class[]{Activity.class}, Void.TYPE).isSupported)
            return;
        try {
            FoxBaseKeyboardUtils.fixAndroidBug5497(activity);
            FoxBaseKeyboardUtils.registerSoftInputChangedListener(activity, new FoxBaseKeyboardUtils.OnSoftInputChangedListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                public void onSoftInputChanged(int height) {
                    if (PatchProxy.proxy(new Object[]{new Integer(height)}, this, changeQuickRedirect, false, 1685, new Class[]{Integer.TYPE}, Void.TYPE).isSupported)
                        return;
                    try {
                        // The prize page moves only when there is no activity dialog (container
                        // mode). Its WebView's parent slides up by half the keyboard height: a 600
                        // px keyboard gives translationY -300, and height 0 on close brings it
                        // back. An interpolator tension of 0 means no overshoot.
                        if (mActivityDialog == null && mMyPrizeDialog != null && mMyPrizeDialog.isShow()) {
                            AdMyPrizeDialog prizeDialog = (AdMyPrizeDialog) mMyPrizeDialog;
                            WebView adWebView = prizeDialog.getAdWebView();
                            if (adWebView != null && adWebView.getParent() != null && adWebView.getParent() instanceof FrameLayout) {
                                FrameLayout frameLayout = (FrameLayout) adWebView.getParent();
                                frameLayout.animate().translationY(-(height / 2)).setDuration(200).setInterpolator(new OvershootInterpolator(0f)).start();
                            }
                        }
                        // The reward WebView's parent moves on every keyboard change, whether or
                        // not its dialog is showing.
                        if (mRewardWebView != null && mRewardWebView.getParent() != null && mRewardWebView.getParent() instanceof FrameLayout) {
                            FrameLayout frameLayout = (FrameLayout) mRewardWebView.getParent();
                            frameLayout.animate().translationY(-(height / 2)).setDuration(200).setInterpolator(new OvershootInterpolator(0f)).start();
                        }
                        // The activity WebView's parent moves only while the reward dialog is
                        // dismissed.
                        if (mRewardDialog != null && mRewardDialog.isDismiss()) {//隐藏
                            if (mActivityWebView != null && mActivityWebView.getParent() != null && mActivityWebView.getParent() instanceof FrameLayout) {
                                FrameLayout frameLayout = (FrameLayout) mActivityWebView.getParent();
                                frameLayout.animate().translationY(-(height / 2)).setDuration(200).setInterpolator(new OvershootInterpolator(0f)).start();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = 3)
    private void initWebView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1674,
                new Class[0], Void.TYPE).isSupported)
            return;
        try {
            // Dialog mode builds the activity WebView, and container mode builds the insert
            // WebView. The reward WebView is built in both modes.
            if (mAdWrap == null) {
                mActivityWebView = new AdWebView(mActivity, this, DIALOG_AD_TYPE_ACTIVITY);
                mActivityWebView.setHorizontalScrollBarEnabled(false);
                mActivityWebView.setVerticalScrollBarEnabled(false);
                mActivityWebView.setScrollContainer(false);
            } else {
                mInsertWebView = new AdWebView(mActivity, this, DIALOG_AD_TYPE_ACTIVITY + 200);
                mInsertWebView.setHorizontalScrollBarEnabled(false);
                mInsertWebView.setVerticalScrollBarEnabled(false);
                mInsertWebView.setScrollContainer(false);
            }
            //领取奖励的界面
            mRewardWebView = new AdWebView(mActivity, this, DIALOG_AD_TYPE_REWARD);
            mRewardWebView.setHorizontalScrollBarEnabled(false);
            mRewardWebView.setVerticalScrollBarEnabled(false);
            mRewardWebView.setScrollContainer(false);

            // H5 "rewardClose" closes the reward dialog. mRewardDialog is read when the message
            // arrives, which matters because that dialog is only built later in init.
            mRewardWebView.registerHandler("rewardClose", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    if (PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 1686, new Class[]{String.class, CallBackFunction.class}, Void.TYPE).isSupported)
                        return;
                    if (mRewardDialog != null) {
                        mRewardDialog.dismiss();
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    public AdWebViewClient getActivityWebViewClient() {
        return mActivityWebViewClient;
    }

    public AdWebViewClient getRewardWebViewClient() {
        return mRewardWebViewClient;
    }

    private void setWebviewClient() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1675, new Class[0], Void.TYPE).isSupported)
            return;
        // Each WebView gets its own chrome client, callback objects and AdWebViewClient. The
        // clients are kept in fields so the getters can return them.
        if (null != mActivityWebView) {
            mActivityWebView.setWebChromeClient(new AdWebChromeClient(this));
            H5CallBackImpl callBackImpl = new H5CallBackImpl(this);
            WebViewCallBackImpl webViewCallBack = new WebViewCallBackImpl(this);
            mActivityWebViewClient = new AdWebViewClient(this, mActivityWebView, webViewCallBack, callBackImpl);
            mActivityWebView.setWebViewClient(mActivityWebViewClient);
        }
        if (null != mRewardWebView) {
            mRewardWebView.setWebChromeClient(new AdWebChromeClient(this));
            H5CallBackImpl callBackImpl = new H5CallBackImpl(this);
            WebViewCallBackImpl webViewCallBack = new WebViewCallBackImpl(this);
            mRewardWebViewClient = new AdWebViewClient(this, mRewardWebView, webViewCallBack, callBackImpl);
            mRewardWebView.setWebViewClient(mRewardWebViewClient);
        }
    }

    public AdWebViewClient getInsertAdWebViewClient() {
        return mInsertAdWebViewClient;
    }

    AdWebViewClient mInsertAdWebViewClient;


    //初始化插屏广告
    private void initInsertAd() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1676, new Class[0], Void.TYPE).isSupported)
            return;
        H5CallBackImpl callBackImpl = new H5CallBackImpl(this);
        WebViewCallBackImpl webViewCallBack = new WebViewCallBackImpl(this);

        mInsertWebView.setWebChromeClient(new AdWebChromeClient(this));

        mInsertAdWebViewClient = new AdWebViewClient(this, mInsertWebView, webViewCallBack, callBackImpl);
        mInsertWebView.setWebViewClient(mInsertAdWebViewClient);

        // A view can have only one parent, so any previous parent is cleared before the add;
        // removeAllViews empties that whole parent.
        if (mInsertWebView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mInsertWebView.getParent();
            parent.removeAllViews();
        }
        mAdWrap.addView(mInsertWebView);
        // addView gives the WebView FrameLayout params from the container; they are then set to
        // fill it and be centred.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mInsertWebView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        mInsertWebView.setLayoutParams(layoutParams);
    }

    //初始化弹框广告
    private void initDialogAd(final int type) {
        if (PatchProxy.proxy(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 1677, new Class[]{Integer.TYPE}, Void.TYPE).isSupported)
            return;
        AdWebView webView;
        // The WebView is chosen before the dialog is built, so initWebView must already have run.
        // Any type other than ACTIVITY means reward.
        if (type == DIALOG_AD_TYPE_ACTIVITY) {
            webView = mActivityWebView;
        } else {
            webView = mRewardWebView;
        }
        try {
            if (type == DIALOG_AD_TYPE_ACTIVITY) {
                //普通活动
                mActivityDialog = new XPopup.Builder(mActivity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .autoDismiss(false)
                        .enableDrag(false)
                        .hasShadowBg(true)
                        .setPopupCallback(new XPopupCallback() {
                            @Override
                            public void onShow() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1687, new Class[0], Void.TYPE).isSupported)
                                    return;
                                try {
                                    // Each show re-applies full-screen params to the popup. Errors
                                    // here are ignored, so onActivityShow still runs.
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    if (null != mActivityDialog) {
                                        mActivityDialog.setLayoutParams(layoutParams);
                                    }
                                    resetWebViewSize(type);
                                } catch (Exception e) {

                                }
                                if (mAdCallBack != null) {
                                    mAdCallBack.onActivityShow();
                                }
                            }

                            @Override
                            public void onDismiss() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1688, new Class[0], Void.TYPE).isSupported)
                                    return;
                                if (mAdCallBack != null) {
                                    mAdCallBack.onActivityClose();
                                }
                            }
                        })
                        .asCustom(new AdActivityDialog(mActivity, mSlotId, webView));
                // Sizes the content view to the screen right after the dialog is built.
                resetDialogSize(type);
            } else {
                //弹出奖励
                mRewardDialog = new XPopup.Builder(mActivity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .autoDismiss(false)
                        .enableDrag(false)
                        .hasShadowBg(false)
                        .isRequestFocus(true)
                        .autoOpenSoftInput(false)
                        .moveUpToKeyboard(false)
                        .setPopupCallback(new XPopupCallback() {
                            @Override
                            public void onShow() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1689, new Class[0], Void.TYPE).isSupported)
                                    return;
                                try {
                                    // As with the activity dialog, the params are re-applied on
                                    // every show, and errors do not stop onRewardShow.
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    if (null != mRewardDialog) {
                                        mRewardDialog.setLayoutParams(layoutParams);
                                    }
                                    resetWebViewSize(type);
                                } catch (Exception e) {

                                }
                                if (mAdCallBack != null) {
                                    mAdCallBack.onRewardShow();
                                }

                            }

                            @Override
                            public void onDismiss() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1690, new Class[0], Void.TYPE).isSupported)
                                    return;
                                AdLogUtils.vTag(TAG, "mRewardDialog  onDismiss");
                                // The dialog's back view is hidden so the next show starts without
                                // it.
                                if (mRewardDialog != null && mRewardDialog instanceof AdRewardDialog) {
                                    AdRewardDialog dialog = (AdRewardDialog) mRewardDialog;
                                    View back = dialog.getBack();
                                    if (back != null) {
                                        back.setVisibility(View.GONE);
                                    }
                                }
                                // Each page WebView that exists receives "moreBenefits" with an
                                // empty JSON object, "{}". The insert page is also sent
                                // "closeH5Modal".
                                if (mActivityWebView != null) {
                                mActivityWebView.callHandler("moreBenefits", new JSONObject().toString(), new DefaultCallBackFunction());

                                }
                                if (mInsertWebView != null) {
                                    mInsertWebView.callHandler("moreBenefits", new JSONObject().toString(), new DefaultCallBackFunction());
                                    mInsertWebView.callHandler("closeH5Modal", null, null);
                                }
                                // Focus goes back to the activity dialog once the reward dialog is
                                // gone.
                                if (mActivityDialog != null) {
                                    mActivityDialog.setFocusableInTouchMode(true);
                                    mActivityDialog.requestFocus();
                                }
                                if (mAdCallBack != null) {
                                    mAdCallBack.onRewardClose();
                                }
                                // The prepare-show flag is cleared last, after the app has been
                                // told through onRewardClose.
                                if (mRewardDialog != null) {
                                    AdRewardDialog rewardDialog = (AdRewardDialog) mRewardDialog;
                                    rewardDialog.setPrepareShow(false);
                                }
                            }
                        })
                        .asCustom(new AdRewardDialog(mActivity, webView));
                resetDialogSize(type);
            }
        } catch (Exception e) {
        }
    }

    //我的礼品
    private void initMyPrizeDialog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1678, new Class[0], Void.TYPE).isSupported)
            return;
        // Built in both modes. Unlike the other dialogs, it receives the whole Ad rather than a
        // single WebView; its callbacks only forward to the app.
        mMyPrizeDialog = new XPopup.Builder(mActivity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .enableDrag(false)
                .hasShadowBg(true)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onShow() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1691, new Class[0], Void.TYPE).isSupported)
                            return;
                        if (mAdCallBack != null) {
                            mAdCallBack.onPrizeShow();
                        }
                    }

                    @Override
                    public void onDismiss() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1692, new Class[0], Void.TYPE).isSupported)
                            return;
                        if (mAdCallBack != null) {
                            mAdCallBack.onPrizeClose();
                        }
                    }
                })
                .asCustom(new AdMyPrizeDialog(mActivity, Ad.this));
    }

    /**
     * 重新设置弹框广告大小
     *
     * @param type
     *         Ad.DIALOG_AD_TYPE_ACTIVITY || Ad.DIALOG_AD_TYPE_REWARD
     */
    @Deprecated
    public void resetAdSize(final int type) {
        // Does nothing in container mode. Otherwise it resizes each dialog that exists to the
        // current orientation.
        if (mAdWrap != null) return;
        if (mRewardDialog != null) {
            resetDialogSize(DIALOG_AD_TYPE_REWARD);
            resetWebViewSize(DIALOG_AD_TYPE_REWARD);
        }
        if (mActivityDialog != null) {
            resetDialogSize(DIALOG_AD_TYPE_ACTIVITY);
            resetWebViewSize(DIALOG_AD_TYPE_ACTIVITY);
        }
    }

    /**
     * 设置dialog大小
     *
     * @param type
     *         Ad.DIALOG_AD_TYPE_ACTIVITY || Ad.DIALOG_AD_TYPE_REWARD
     */
    private void resetDialogSize(int type) {
        if (PatchProxy.proxy(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 1679, new Class[]{Integer.TYPE}, Void.TYPE).isSupported)
            return;
        try {
            BasePopupView popupView;
            if (type == DIALOG_AD_TYPE_ACTIVITY) {
                popupView = mActivityDialog;
            } else {
                popupView = mRewardDialog;
            }

            // The popup itself fills its parent; the content view inside it gets an explicit
            // screen size below.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            popupView.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams lp = popupView.getPopupContentView().getLayoutParams();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
            // The content takes the screen's sides according to orientation. For example, a 1080 x
            // 2340 screen gives 1080 wide and 2340 high in portrait, and 2340 by 1080 in
            // landscape.
            if (FoxBaseScreenUtils.isPortrait()) {
                params.width = TuiaUtil.getScreenShortSide();
                params.height = TuiaUtil.getScreenLongSide();
            } else {
                params.width = TuiaUtil.getScreenLongSide();
                params.height = TuiaUtil.getScreenShortSide();
            }
            popupView.getPopupContentView().setLayoutParams(params);

        } catch (Exception e) {
            // A dialog that was never built, or content params that are not FrameLayout params,
            // throw here; the exception is only printed.
            e.printStackTrace();
        }
    }

    private void resetWebViewSize(int type) {
    }

    /**
     * 释放广告SDK
     */
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1680, new Class[0], Void.TYPE).isSupported)
            return;
        try {
            FoxBaseLogger.jLog().d("FoxNewNativeAd——>destroy");
            // The destroy event is posted first, while this Ad's fields are still set. An
            // exception at any later step skips the remaining steps and is only printed.
            MaidianUtil.build("destroy", this)
                    .post();
            if (null != mActivityWebView) {
                // Each WebView is blanked and its history cleared, detached by clearing its
                // parent, then destroyed and nulled. Detaching first follows what WebView.destroy
                // expects.
                mActivityWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mActivityWebView.clearHistory();
                if (mActivityWebView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) mActivityWebView.getParent();
                    parent.removeAllViews();
                }
                mActivityWebView.destroy();
                mActivityWebView = null;

            }
            if (null != mRewardWebView) {
                mRewardWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mRewardWebView.clearHistory();
                if (mRewardWebView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) mRewardWebView.getParent();
                    parent.removeAllViews();
                }
                mRewardWebView.destroy();
                mRewardWebView = null;
            }
            if (null != mInsertWebView) {
                mInsertWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mInsertWebView.clearHistory();
                if (mInsertWebView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) mInsertWebView.getParent();
                    parent.removeAllViews();
                }
                mInsertWebView.destroy();
                mInsertWebView = null;
            }
            // Dialogs are dismissed after the WebView fields are nulled, so the reward dialog's
            // onDismiss finds no page to message.
            if (null != mActivityDialog) {
                mActivityDialog.dismiss();
                mActivityDialog = null;

            }
            if (null != mRewardDialog) {
                mRewardDialog.dismiss();
                mRewardDialog = null;

            }
            if (null != mMyPrizeDialog) {
                mMyPrizeDialog.dismiss();
                mMyPrizeDialog = null;
            }

            // The activity reference is dropped last. After this, show and hide return at once,
            // and init is needed before the object is used again.
            if (null != mActivity) {
                FoxBaseKeyboardUtils.fixSoftInputLeaks(mActivity);
                mActivity = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理返回键，根据返回结果决定是否还需要其他操作（比如退出当前Activity）
     *
     * @param keyCode
     * @param event
     *
     * @return true 时表示广告消费了此返回键；
     * false 表示广告未消费此返回键，需要开发者继续对此返回键进行响应.
     */
    public boolean onKeyBack(int keyCode, KeyEvent event) {
        // When a patch handles this method, its result decides whether the key was consumed.
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(keyCode), event},
                this, changeQuickRedirect, false, 1681, new Class[]{Integer.TYPE, KeyEvent.class},
                Boolean.TYPE);
        if (proxyResult.isSupported)
            return (Boolean) proxyResult.result;
        try {
            // Only KEYCODE_BACK is handled; any other key is left to the app.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // Checked in order: prize dialog, then reward dialog, then activity dialog. The first
            // open one consumes the key.
            if (mMyPrizeDialog != null && mMyPrizeDialog.isShow()) {//来自我的礼品界面的关闭和返回
                AdMyPrizeDialog prizeDialog = (AdMyPrizeDialog) mMyPrizeDialog;
                WebView adWebView = prizeDialog.getAdWebView();
                // The prize page's history is walked back first. Only at its first page does the
                // key close the dialog and blank the WebView.
                if (adWebView != null && adWebView.canGoBack()) {
                    adWebView.goBack();
                    return true;
                }
                mMyPrizeDialog.dismiss();
                if (adWebView != null){
                    adWebView.loadUrl(BLANK_URL);
                    adWebView.clearHistory();
                }
                return true;
            } else if (null != mRewardDialog && mRewardDialog.isShow()) {
                mRewardDialog.dismiss();
                if (null != mRewardWebView) {
                    mRewardWebView.clearHistory();
                }
                return true;
            }
            if (null != mActivityDialog && mActivityDialog.isShow()) {
                // In dialog mode with new URLs, while a reward is shown and no landing page is
                // open, the key only asks the page to close its modal and clears the flag. The
                // dialog stays open.
                if (mAdWrap == null && isRewadShow && !isLandPageShow && getAd_type() == Ad.AD_URL_NEW) {
                    mActivityWebView.callHandler("closeH5Modal", null, null);
                    setRewadShow(false);
                    return true;
                } else if (null != mActivityWebView && mActivityWebView.canGoBack()) {
                    // A local file page closes the dialog instead of going back.
                    if (mActivityWebView.getUrl().startsWith("file://")) {
                        if (null != mActivityWebView) {
                            mActivityWebView.loadUrl(BLANK_URL);
                            mActivityWebView.clearHistory();
                        }
                        mActivityDialog.dismiss();
                        return true;
                    }
                    // If the previous entry is empty or about:blank, there is nothing useful
                    // behind the current page, so the dialog closes. For example, history
                    // [about:blank, ad page] closes rather than returning to the blank page.
                    String lastUrl = lastUrl(mActivityWebView);
                    if (FoxBaseCommonUtils.isEmpty(lastUrl) || BLANK_URL.equals(lastUrl)) {
                        if (null != mActivityWebView) {
                            mActivityWebView.loadUrl(BLANK_URL);
                            mActivityWebView.clearHistory();
                        }
                        mActivityDialog.dismiss();
                        return true;
                    }
                    mActivityWebView.back();
                    return true;
                } else {
                    // With no history to go back to, the page is blanked and the dialog closes.
                    if (null != mActivityWebView) {
                        mActivityWebView.loadUrl(BLANK_URL);
                        mActivityWebView.clearHistory();
                    }
                    mActivityDialog.dismiss();
                    return true;
                }
            }
            // No dialog is open; in container mode the activity dialog never exists. The app
            // handles the key.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception counts as not consumed, so the app still handles the key.
            return false;
        }
    }

    private String lastUrl(WebView webView) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{webView}, this, changeQuickRedirect, false, 1682, new Class[]{WebView.class}, String.class);
        if (proxyResult.isSupported)
            return (String) proxyResult.result;
        // Returns the URL one entry behind the current one in a snapshot of the history. The
        // result is "" when the list is empty, no item exists at that index, or anything throws.
        // For example, [a, b] with current index 1 gives a, and at index 0 the result is "".
        String url = "";
        try {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            if (null == backForwardList || backForwardList.getSize() == 0) {
                url = "";
            } else {
                WebHistoryItem historyItem = backForwardList.getItemAtIndex(backForwardList.getCurrentIndex() - 1);
                if (null == historyItem) {
                    url = "";
                } else {
                    url = historyItem.getUrl();
                }
            }
        } catch (Exception e) {
        }
        return url;
    }
}
