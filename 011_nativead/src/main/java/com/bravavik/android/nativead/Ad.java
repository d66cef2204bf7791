/*
 * Loads one ad slot's campaign and shows it in web views, either in full-screen popups or embedded
 * in a host FrameLayout. init must run first: it fixes the device and user ids, builds the engine
 * URLs, creates the web views, dialogs and web view clients, and hooks keyboard tracking. loadAd
 * then posts a signed request, checks the reply and keeps it in data; show loads its activity URL,
 * or the engine URL when there is none. onKeyBack routes the back key through the prize, reward
 * and activity popups in that order, and destroy tears the views down so the object needs init
 * again.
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

public class Ad {

    /**
     * Checked at the start of nearly every method: when PatchProxy reports the call as supported
     * through this redirect, the method returns (or returns the proxy's result) before its own
     * body runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Loaded into a web view to blank it when a popup closes, so a reopened popup does not flash
     * the old page; onKeyBack also treats it as "no real page before this one".
     */
    protected static final String BLANK_URL = "about:blank";

    protected static final int DIALOG_AD_TYPE_ACTIVITY = 100;  // 插屏广告dialog type
    protected static final int DIALOG_AD_TYPE_REWARD = 200; // 激励dialog type

    /**
     * Format templates read once when the class loads; initUrl fills them with String.format,
     * passing an extra boolean argument only to the two new-style templates.
     */
    protected static final String ROOT_AD_PATH_COMM = AutoConfig.getConfigHostComm();

    protected static final String ROOT_AD_PATH_MORE = AutoConfig.getConfigHostMore();

    protected static final String ROOT_AD_PATH_COMM_OLD = AutoConfig.getConfigHostOldComm();

    protected static final String ROOT_AD_PATH_MORE_OLD = AutoConfig.getConfigHostOldMore();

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

    /**
     * Stored as given and returned by getActivityHost; nothing in this class reads it itself.
     */
    public void setActivityHost(String activityHost) {
        this.mActivityHost = activityHost;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Set from outside through setRewadShow; onKeyBack reads it and clears it after it closes the
     * H5 modal instead of the whole activity popup.
     */
    public boolean isRewadShow() {
        return isRewadShow;
    }

    public void setRewadShow(boolean rewadShow) {
        isRewadShow = rewadShow;
    }

    /**
     * Also set from outside; while true, onKeyBack skips the close-the-modal shortcut and handles
     * back through the activity web view's history.
     */
    public boolean isLandPageShow() {
        return isLandPageShow;
    }

    public void setLandPageShow(boolean landPageShow) {
        isLandPageShow = landPageShow;
    }

    /**
     * Declared but never assigned in this class, so it stays null here.
     */
    private BasePopupView mDownloadDialog; //下载弹框

    private String mSlotId; //adSlotId
    private String mAppKey;
    private String mAppSecret;

    protected String mActivityHost;

    private String mUserId;
    /**
     * Signing inputs regenerated on every loadAd and sent as request parameters; they are kept in
     * fields but only loadAd reads them.
     */
    private String md;
    private int nonce;
    private long timestamp;
    private String signature;
    private String imei;
    private String mDeviceId;
    private boolean isRewadShow;
    private boolean isLandPageShow;


    private AdCallBack mAdCallBack;

    private FrameLayout mAdWrap;

    private BasePopupView mActivityDialog;
    private BasePopupView mRewardDialog;
    private AdResponseBean.DataBean data;
    private BasePopupView mMyPrizeDialog;

    private AdWebView mActivityWebView;
    private AdWebView mRewardWebView;
    private AdWebView mInsertWebView;

    private Activity mActivity;
    /**
     * Passed into both engine URL templates; the constructors default it to 1, which equals
     * AD_NEW_LOADING_SHOW.
     */
    private int mUseLoading = 1;
    /**
     * Guards that keep click and exposure reporting to one report each per loaded ad; loadAd
     * resets both when a new ad arrives.
     */
    private boolean is_clicked = false;
    private boolean is_exposure = false;
    public static final int AD_URL_OLD = 1;
    public static final int AD_URL_NEW = 2;
    public static final int AD_NEW_LOADING_HIDE = 0;
    public static final int AD_NEW_LOADING_SHOW = 1;
    /**
     * Selects which pair of templates initUrl formats; init overwrites it with its argument, and
     * any value other than AD_URL_OLD or AD_URL_NEW leaves the engine URLs unchanged.
     */
    private int ad_type = AD_URL_NEW;
    private static final String TAG = "FoxNewNativeAd";

    public String getCommEngineUrl() {
        return mCommEngineUrl;
    }

    public String getMoreEngineUrl() {
        return mMoreEngineUrl;
    }

    public int getAd_type() {
        return ad_type;
    }

    private String mCommEngineUrl;
    private String mMoreEngineUrl;

    /**
     * The shorter constructors default userId and deviceId to empty strings and useLoading to 1;
     * empty ids are filled in later by init.
     */
    public Ad(String appKey, String slotId) {
        this(appKey, slotId, "", "", 1);

    }

    public Ad(String appKey, String slotId, String userId) {
        this(appKey, slotId, userId, "", 1);

    }

    public Ad(String appKey, String slotId, String userId, String deviceId) {
        this(appKey, slotId, userId, deviceId, 1);
    }

    /**
     * Key and secret are taken from FoxBaseCommonUtils and copied into TuiaAdConfig straight away;
     * setConfigInfo or loadAd may replace them later.
     */
    public Ad(String appKey, String slotId, String userId, String deviceId, int useLoading) {
        mAppKey = FoxBaseCommonUtils.getAppKey();
        mAppSecret = FoxBaseCommonUtils.getAppSecret();
        TuiaAdConfig.setAppKey(mAppKey);
        TuiaAdConfig.setAppSecret(mAppSecret);
        mSlotId = slotId;
        mUserId = userId;
        mDeviceId = deviceId;
        this.mUseLoading = useLoading;
    }

    /**
     * Replaces the credentials only when both are non-empty, so passing one empty value keeps the
     * pair as it was rather than leaving half of it set.
     */
    public void setConfigInfo(String appKey, String appSecret) {
        if (PatchProxy.proxy(new Object[]{appKey, appSecret}, this, changeQuickRedirect, false, 1641, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!FoxBaseCommonUtils.isEmpty(appKey) && !FoxBaseCommonUtils.isEmpty(appSecret)) {
            mAppKey = appKey;
            mAppSecret = appSecret;
            TuiaAdConfig.setAppKey(mAppKey);
            TuiaAdConfig.setAppSecret(mAppSecret);
        }
    }


    /**
     * The order of steps matters: ids must be final before initUrl formats them, mAdWrap must be
     * set because initUrl and initWebView branch on it, the web views must exist before the
     * dialogs and clients that wrap them, and setWebviewClient needs the views created by
     * initWebView.
     */
    public void init(Activity activity, FrameLayout adWrap, int ad_type, AdCallBack adCallBack) {
        if (PatchProxy.proxy(new Object[]{activity, adWrap, new Integer(ad_type), adCallBack}, this, changeQuickRedirect, false, 1642, new Class[]{Activity.class, FrameLayout.class, Integer.TYPE, AdCallBack.class}, Void.TYPE).isSupported) {
            return;
        }
        mActivity = activity;
        mAdWrap = adWrap;
        mAdCallBack = adCallBack;
        this.ad_type = ad_type;
        // An empty device id falls back to the phone signature, and an empty user id then falls
        // back to that device id, so both are non-empty for the URLs whenever the signature is.
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = TuiaUtil.getPhoneSign(activity);
        }
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = mDeviceId;
        }
        AdLogUtils.vTag(TAG, "deviceId====>" + mDeviceId);
        initUrl();
        AdLogUtils.vTag(TAG, "mCommEngineUrl====>" + mCommEngineUrl);
        initWebView();
        // A null wrap means dialog mode: activity, reward and prize popups. A non-null wrap means
        // embedded mode: the insert web view goes into the wrap, with only the reward and prize
        // popups alongside it.
        if (mAdWrap == null) {
            initDialogAd(DIALOG_AD_TYPE_ACTIVITY);
            initDialogAd(DIALOG_AD_TYPE_REWARD);
            initMyPrizeDialog();
        } else {
            initDialogAd(DIALOG_AD_TYPE_REWARD);
            initInsertAd();
            initMyPrizeDialog();
        }
        setWebviewClient();
        // Posts an event named "init" built from this object; show, hide and destroy post their
        // own names the same way.
        MaidianUtil.build("init", this).post();
        // Registered last, after every dialog exists, because the keyboard listener reads those
        // dialogs and web views.
        registerSoftInput(activity);
    }


    /**
     * Re-run by resetSlotId, so the engine URLs always reflect the current slot id; the fixed
     * literals and the ids are consumed in template order.
     */
    private void initUrl() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1643, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        switch (ad_type) {
            case AD_URL_OLD:
                mCommEngineUrl = String.format(ROOT_AD_PATH_COMM_OLD, "0.0.0.5", 5, mAppKey, mSlotId, mUserId, mDeviceId, mUseLoading);
                mMoreEngineUrl = String.format(ROOT_AD_PATH_MORE_OLD, "0.0.0.5", 5, mAppKey, mSlotId, mUserId, mDeviceId, mUseLoading);
                break;
            case AD_URL_NEW:
                // The trailing boolean tells the template whether the ad is embedded: true when a
                // wrap was given to init.
                mCommEngineUrl = String.format(ROOT_AD_PATH_COMM, "0.0.0.5", 5, mAppKey, mSlotId, mUserId, mDeviceId, mUseLoading, getAdWrap() != null);
                mMoreEngineUrl = String.format(ROOT_AD_PATH_MORE, "0.0.0.5", 5, mAppKey, mSlotId, mUserId, mDeviceId, mUseLoading, getAdWrap() != null);
                break;
        }
    }

    /**
     * With isCache true the reply is only stored in data and reported, so the caller decides when
     * to call show; with false show runs as soon as a valid ad arrives.
     */
    public void loadAd(Activity context, final boolean isCache) {
        if (PatchProxy.proxy(new Object[]{context, new Byte(isCache ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1644, new Class[]{Activity.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            FoxBaseLogger.jLog().d("FoxNewNativeAd——>loadAdRequest->start");
            // Credentials cleared since construction are re-read from FoxBaseCommonUtils before
            // the emptiness check below.
            if (FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                mAppKey = FoxBaseCommonUtils.getAppKey();
                mAppSecret = FoxBaseCommonUtils.getAppSecret();
            }
            // Slot id, app key and secret must all be non-empty; otherwise no request is sent and
            // the callback gets SDKErrorCode.OTHER.
            if (!FoxBaseCommonUtils.isEmpty(mSlotId) && !FoxBaseCommonUtils.isEmpty(mAppKey) && !FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                TuiaAdConfig.setAppKey(mAppKey);
                TuiaAdConfig.setAppSecret(mAppSecret);
                FoxBaseLogger.jLog().d("FoxNewNativeAd——>loadAdRequest");
                md = FoxBaseCommonUtils.getMD();
                // Random six-digit nonce: Math.random() in [0,1) gives (r*9+1)*100000 in
                // [100000,1000000), for example r = 0.5 gives 5.5*100000 = 550000.
                nonce = (int) ((Math.random() * 9 + 1) * 100000);
                timestamp = System.currentTimeMillis();
                // The signature is the SHA-1 of secret, md, nonce and timestamp joined in this
                // fixed key order, so these same values must also go out as the parameters below.
                signature = FoxBaseCommonUtils.sha1("appSecret=" + mAppSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp);
                imei = FoxBaseCommonUtils.getIMEI();
                String REQUEST_URL = AutoConfig.getConfigHostUrl();
                PostRequest<String> stringGetRequest = OkGo.<String>post(REQUEST_URL);
                // The empty boolean array passes no replace flags to OkGo's params; device_id is
                // the IMEI concatenated with "", so a null IMEI is sent as the text "null".
                stringGetRequest.params("adslotId", mSlotId, new boolean[0])
                        .params("appKey", mAppKey, new boolean[0])
                        .params("md", md, new boolean[0])
                        .params("timestamp", timestamp, new boolean[0])
                        .params("nonce", nonce, new boolean[0])
                        .params("signature", signature, new boolean[0])
                        .params("sourceType", "1", new boolean[0])
                        .params("isimageUrl", "1", new boolean[0])
                        .params("device_id", imei + "", new boolean[0]);
                // userId is sent only when present, so the server sees no empty userId field.
                if (!FoxBaseCommonUtils.isEmpty(mUserId)) {
                    stringGetRequest.params("userId", mUserId, new boolean[0]);
                }
                stringGetRequest.execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1661, new Class[]{Response.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // The reply is checked in stages: parse, data present, sdkType allowed,
                        // activity URL present. Each failed stage reports its own error code and
                        // stops, so data can hold a half-checked bean after a failed load.
                        if (response != null && !FoxBaseCommonUtils.isEmpty(response.body())) {
                            try {
                                FoxBaseLogger.jLog().d("FoxNewNativeAd——>loadAdRequest——>onSuccess:" + response.body());
                                AdResponseBean adResponseBean = FoxBaseGsonUtil.GsonToBean(response.body(), AdResponseBean.class);
                                if (adResponseBean == null) {
                                    if (mAdCallBack != null) {
                                        mAdCallBack.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                                    }
                                    return;
                                }
                                data = adResponseBean.getData();
                                if (data == null) {
                                    if (mAdCallBack != null) {
                                        mAdCallBack.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据为空");
                                    }
                                    return;
                                }
                                // An ad whose isSdkType is false is refused with SDK_TYPE_LIMIT
                                // even though it parsed fine.
                                if (!data.isSdkType()) {
                                    if (mAdCallBack != null) {
                                        mAdCallBack.onFailedToReceiveAd(SDKErrorCode.SDK_TYPE_LIMIT, "SDK广告投放限制");
                                    }
                                    return;
                                }
                                String activityUrl = data.getActivityUrl();
                                if (FoxBaseCommonUtils.isEmpty(activityUrl)) {
                                    if (mAdCallBack != null) {
                                        mAdCallBack.onFailedToReceiveAd(SDKErrorCode.ACTIVITY_URL_INVALID, "活动URL为空");
                                    }
                                    return;
                                }
                                // Appends the user id with the right separator: "a?b=1" becomes
                                // "a?b=1&userId=u7", while "a" becomes "a?userId=u7".
                                if (!FoxBaseCommonUtils.isEmpty(mUserId)) {
                                    if (data.getActivityUrl().contains("?")) {
                                        data.setActivityUrl(data.getActivityUrl() + "&userId=" + mUserId);
                                    } else {
                                        data.setActivityUrl(data.getActivityUrl() + "?userId=" + mUserId);
                                    }
                                }
                                // A fresh ad starts unreported, so adExposed and the click from
                                // show can each report once for it.
                                is_exposure = false;
                                is_clicked = false;
                                // Every callback gets onReceiveAd(); a DefaultAdCallBack also gets
                                // the DataBean through its overload.
                                if (mAdCallBack != null) {
                                    mAdCallBack.onReceiveAd();
                                    if (mAdCallBack instanceof DefaultAdCallBack) {
                                        DefaultAdCallBack callBack = (DefaultAdCallBack) mAdCallBack;
                                        callBack.onReceiveAd(data);
                                    }
                                }
                                if (!isCache) {
                                    show();
                                }
                            } catch (Exception e) {
                                if (mAdCallBack != null) {
                                    mAdCallBack.onFailedToReceiveAd(SDKErrorCode.OTHER, e.getMessage());
                                }
                            }
                        } else if (mAdCallBack != null) {
                            mAdCallBack.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1662, new Class[]{Response.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        super.onError(response);
                        FoxBaseLogger.jLog().d("FoxNewNativeAd——>loadAdRequest——>onError:" + (response != null ? response.getException() : ""));
                        if (mAdCallBack != null) {
                            mAdCallBack.onFailedToReceiveAd(response.code(), response.body());
                        }
                    }
                });

            } else if (mAdCallBack != null) {
                FoxBaseLogger.jLog().d("FoxNewNativeAd——>onFailedToReceiveAd:app_key app_secret or adslot_id not set");
                mAdCallBack.onFailedToReceiveAd(SDKErrorCode.OTHER, "ad_slotId or appKey or appSecret is empty!");
            }
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only logged; the
            // callback is not told in this path.
            FoxBaseLogger.jLog().d("FoxNewNativeAd——>loadAdRequest——>onException:" + (e != null ? e.getCause() : ""));
            e.printStackTrace();
        }
    }

    /**
     * Public so the host can report exposure when the ad is seen; repeated calls report nothing
     * until loadAd receives a new ad.
     */
    public void adExposed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1645, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (!is_exposure) {
            doResponse(0);
            is_exposure = true;
        }
    }

    /**
     * Called from show whenever it opens the ad's own activity URL, so opening the ad counts as
     * its click.
     */
    private void adClicked() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1646, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (!is_clicked) {
            doResponse(1);
            is_clicked = true;
        }
    }


    /**
     * type 0 reports an exposure and type 1 a click, sent with the current data and slotAccessType
     * "2"; failures are printed and swallowed.
     */
    private void doResponse(int type) {
        if (PatchProxy.proxy(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 1647, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            ArrayMap<String, String> params = new ArrayMap();
            params.put("slotAccessType", "2");
            FoxViewMaidianUtils.doResponse(type, data, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Changes only the slot and URLs; an ad already held in data stays until the next loadAd.
     */
    public void resetSlotId(String slotId) {
        if (PatchProxy.proxy(new Object[]{slotId}, this, changeQuickRedirect, false, 1648, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        mSlotId = slotId;
        initUrl();
    }

    /**
     * Does nothing, not even logging, when there is no activity or it is finishing, for example
     * after destroy cleared it.
     */
    public void show() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1649, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mActivity == null || mActivity.isFinishing()) {
        } else {
            if (mAdWrap == null) {
                // Flags the activity client before loading, so the history of the previous page is
                // handled by that client rather than left for back navigation.
                if (mActivityWebViewClient != null) {
                    mActivityWebViewClient.setNeedClearHistory(true);
                }
                if (mActivityWebView != null) {
                    // Without a loaded activity URL the engine URL is shown instead, and no click
                    // is reported for it.
                    if (data == null || FoxBaseCommonUtils.isEmpty(data.getActivityUrl())) {
                        mActivityWebView.loadUrl(mCommEngineUrl);
                    } else {
                        adClicked();
                        mActivityWebView.loadUrl(data.getActivityUrl());
                    }
                    // In dialog mode the popup opens only when the activity web view exists; in
                    // embedded mode the insert web view is already inside the wrap and just loads.
                    mActivityDialog.show();
                }
            } else if (mInsertWebView != null) {
                if (data == null || FoxBaseCommonUtils.isEmpty(data.getActivityUrl())) {
                    mInsertWebView.loadUrl(mCommEngineUrl);
                } else {
                    adClicked();
                    mInsertWebView.loadUrl(data.getActivityUrl());
                }
            }
            MaidianUtil.build("show", this).post();
            FoxBaseLogger.jLog().d("FoxNewNativeAd——>show()");
        }
    }

    /**
     * Dismisses only the popups that are showing; the web views keep their pages, unlike the back
     * key path, which blanks them.
     */
    public void hide() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1650, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mRewardDialog != null && mRewardDialog.isShow()) {
                mRewardDialog.dismiss();
            }
            if (mActivityDialog != null && mActivityDialog.isShow()) {
                mActivityDialog.dismiss();
            }
            if (mMyPrizeDialog != null && mMyPrizeDialog.isShow()) {
                mMyPrizeDialog.dismiss();
            }
            MaidianUtil.build("hide", this).post();
            FoxBaseLogger.jLog().d("FoxNewNativeAd——>hide()");
        }
    }

    private void registerSoftInput(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 1651, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Applies the keyboard resize workaround to the activity before listening, so height
            // changes are reported for this window.
            FoxBaseKeyboardUtils.fixAndroidBug5497(activity);
            FoxBaseKeyboardUtils.registerSoftInputChangedListener(activity, new FoxBaseKeyboardUtils.OnSoftInputChangedListener() {

                @Override
                @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                public void onSoftInputChanged(int height) {
                    if (PatchProxy.proxy(new Object[]{new Integer(height)}, this, changeQuickRedirect, false, 1663, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
                        return;
                    }
                    try {
                        WebView webView;
                        FrameLayout webViewWrap;
                        // The prize dialog's web view moves only when there is no activity dialog,
                        // meaning embedded mode, and the prize popup is showing.
                        if (mActivityDialog == null && mMyPrizeDialog != null && mMyPrizeDialog.isShow()) {
                            AdMyPrizeDialog adMyPrizeDialog = (AdMyPrizeDialog) mMyPrizeDialog;
                            webView = adMyPrizeDialog.getAdWebView();
                            if (webView != null && webView.getParent() != null && webView.getParent() instanceof FrameLayout) {
                                webViewWrap = (FrameLayout) webView.getParent();
                                // Lifts the web view's parent by half the keyboard height over 200
                                // ms: height 800 gives translationY -400, and height 0 when the
                                // keyboard closes moves it back to 0. An overshoot interpolator
                                // with zero tension does not pass the target.
                                webViewWrap.animate().translationY(-height / 2).setDuration(200).setInterpolator(
                                        new OvershootInterpolator(0f)).start();
                            }
                        }
                        // The reward web view is moved on every change, whether or not the reward
                        // popup is open.
                        if (mRewardWebView != null && mRewardWebView.getParent() != null && mRewardWebView.getParent() instanceof FrameLayout) {
                            FrameLayout rewardWebViewWrap = (FrameLayout) mRewardWebView.getParent();
                            rewardWebViewWrap.animate().translationY(-height / 2).setDuration(200).setInterpolator(
                                    new OvershootInterpolator(0f)).start();
                        }
                        // The activity web view moves only while the reward popup is dismissed, so
                        // two stacked pages do not shift at once.
                        if (mRewardDialog != null && mRewardDialog.isDismiss() && mActivityWebView != null && mActivityWebView.getParent() != null &&
                                mActivityWebView.getParent() instanceof FrameLayout) {
                            FrameLayout activityWebViewWrap = (FrameLayout) mActivityWebView.getParent();
                            activityWebViewWrap.animate().translationY(-height / 2).setDuration(200).setInterpolator(
                                    new OvershootInterpolator(0f)).start();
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

    /**
     * Builds either the activity web view (dialog mode) or the insert web view (embedded mode),
     * plus the reward web view in both modes; scrollbars and scroll container are turned off on
     * each.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void initWebView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1652, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            if (mAdWrap == null) {
                mActivityWebView = new AdWebView(mActivity, this, DIALOG_AD_TYPE_ACTIVITY);
                mActivityWebView.setHorizontalScrollBarEnabled(false); //Remove horizontal scrollbar
                mActivityWebView.setVerticalScrollBarEnabled(false); //Remove vertical scrollbar
                mActivityWebView.setScrollContainer(false);
            } else {
                // The insert view's type is 100 + 200 = 300, distinct from the activity (100) and
                // reward (200) types the AdWebView receives.
                mInsertWebView = new AdWebView(mActivity, this, DIALOG_AD_TYPE_ACTIVITY + 200);
                mInsertWebView.setHorizontalScrollBarEnabled(false); //Remove horizontal scrollbar
                mInsertWebView.setVerticalScrollBarEnabled(false); //Remove vertical scrollbar
                mInsertWebView.setScrollContainer(false);
            }
            mRewardWebView = new AdWebView(mActivity, this, DIALOG_AD_TYPE_REWARD);
            mRewardWebView.setHorizontalScrollBarEnabled(false); //Remove horizontal scrollbar
            mRewardWebView.setVerticalScrollBarEnabled(false); //Remove vertical scrollbar
            mRewardWebView.setScrollContainer(false);
            // Lets the reward page close its own popup through the "rewardClose" bridge call; the
            // data and callback function are not used.
            mRewardWebView.registerHandler("rewardClose", new BridgeHandler() {

                @Override
                public void handler(String data, CallBackFunction function) {
                    if (PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 1664, new Class[]{String.class, CallBackFunction.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    if (mRewardDialog != null) {
                        mRewardDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // A failure here returns silently and leaves the later web views null; the null checks
            // in show, setWebviewClient and destroy then skip them.
            return;
        }
    }

    /**
     * Null in embedded mode, because no activity web view is created there.
     */
    public AdWebViewClient getActivityWebViewClient() {
        return mActivityWebViewClient;
    }

    public AdWebViewClient getRewardWebViewClient() {
        return mRewardWebViewClient;
    }

    private AdWebViewClient mActivityWebViewClient, mRewardWebViewClient;

    /**
     * Gives the activity and reward views each their own chrome client, H5 callback and web view
     * callback, all pointing back to this Ad; the insert view's client is set separately in
     * initInsertAd.
     */
    private void setWebviewClient() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1653, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mActivityWebView != null) {
            mActivityWebView.setWebChromeClient(new AdWebChromeClient(this));
            H5CallBackImpl h5CallBack = new H5CallBackImpl(this);
            WebViewCallBackImpl webViewCallBack = new WebViewCallBackImpl(this);
            this.mActivityWebViewClient = new AdWebViewClient(this, mActivityWebView, webViewCallBack, h5CallBack);
            mActivityWebView.setWebViewClient(mActivityWebViewClient);
        }
        if (mRewardWebView != null) {
            mRewardWebView.setWebChromeClient(new AdWebChromeClient(this));
            H5CallBackImpl h5CallBack = new H5CallBackImpl(this);
            WebViewCallBackImpl webViewCallBack = new WebViewCallBackImpl(this);
            this.mRewardWebViewClient = new AdWebViewClient(this, mRewardWebView, webViewCallBack, h5CallBack);
            mRewardWebView.setWebViewClient(mRewardWebViewClient);
        }
    }

    /**
     * Package-private so other classes in this package can reach it directly; set only in embedded
     * mode.
     */
    AdWebViewClient mInsertAdWebViewClient;

    public AdWebViewClient getInsertAdWebViewClient() {
        return mInsertAdWebViewClient;
    }

    /**
     * Runs only in embedded mode after initWebView, which is what made mInsertWebView non-null.
     */
    private void initInsertAd() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1654, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        final H5CallBackImpl h5CallBack = new H5CallBackImpl(this);
        final WebViewCallBackImpl webViewCallBack = new WebViewCallBackImpl(this);
        mInsertWebView.setWebChromeClient(new AdWebChromeClient(this));
        this.mInsertAdWebViewClient = new AdWebViewClient(this, mInsertWebView, webViewCallBack, h5CallBack);
        mInsertWebView.setWebViewClient(mInsertAdWebViewClient);

        // A view with a parent cannot be added again, so its current parent is emptied first;
        // removeAllViews drops every child of that parent, not just this web view.
        if (mInsertWebView.getParent() != null) {
            ((ViewGroup) mInsertWebView.getParent()).removeAllViews();
        }
        mAdWrap.addView(mInsertWebView);
        // The params come from the addView into the FrameLayout, so the cast holds; the view fills
        // the wrap and is centred.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mInsertWebView.getLayoutParams();
        param.width = FrameLayout.LayoutParams.MATCH_PARENT;
        param.height = FrameLayout.LayoutParams.MATCH_PARENT;
        param.gravity = Gravity.CENTER;
        mInsertWebView.setLayoutParams(param);

    }

    /**
     * Both popups are built so that only code closes them: back press, outside touch, auto dismiss
     * and drag are all off, and the back key reaches onKeyBack instead.
     */
    private void initDialogAd(final int dialogAdType) {
        if (PatchProxy.proxy(new Object[]{new Integer(dialogAdType)}, this, changeQuickRedirect, false, 1655, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The web view is picked before building: 100 takes the activity view, and any other type
        // takes the reward view.
        final AdWebView adWebView = dialogAdType == DIALOG_AD_TYPE_ACTIVITY ? mActivityWebView : mRewardWebView;
        try {
            if (dialogAdType == DIALOG_AD_TYPE_ACTIVITY) {
                mActivityDialog = new XPopup.Builder(mActivity)
                        .dismissOnBackPressed(false)
                        .dismissOnTouchOutside(false)
                        .autoDismiss(false)
                        .enableDrag(false)
                        .hasShadowBg(true)
                        .setPopupCallback(new XPopupCallback() {

                            @Override
                            public void onShow() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1665, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                try {
                                    // -1 is MATCH_PARENT, so the popup fills the screen each time
                                    // it opens.
                                    FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(-1, -1);
                                    if (null != mActivityDialog) {
                                        mActivityDialog.setLayoutParams(dialogParams);
                                    }
                                    resetWebViewSize(DIALOG_AD_TYPE_ACTIVITY);
                                } catch (Exception e1) {
                                }
                                // Reached even when the sizing above throws, since that exception
                                // is swallowed.
                                if (mAdCallBack != null) {
                                    mAdCallBack.onActivityShow();
                                }
                            }

                            @Override
                            public void onDismiss() {
                                // Closing the activity popup only notifies the host; the page is
                                // blanked by the back key path, not here.
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1666, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                if (mAdCallBack != null) {
                                    mAdCallBack.onActivityClose();
                                }
                            }
                        })
                        .asCustom(new AdActivityDialog(mActivity, mSlotId, adWebView));
                // Sizes the content right after building, so the first show already has the screen
                // dimensions.
                resetDialogSize(DIALOG_AD_TYPE_ACTIVITY);
            } else {
                // The reward popup has no shadow, takes focus, and neither opens the keyboard nor
                // moves up for it; keyboard movement is done by registerSoftInput instead.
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
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1667, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                try {
                                    FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(-1, -1);
                                    if (null != mRewardDialog) {
                                        mRewardDialog.setLayoutParams(dialogParams);
                                    }
                                    resetWebViewSize(DIALOG_AD_TYPE_REWARD);
                                } catch (Exception e1) {
                                }
                                if (mAdCallBack != null) {
                                    mAdCallBack.onRewardShow();
                                }
                            }

                            @Override
                            public void onDismiss() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1668, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                AdLogUtils.vTag(TAG, "mRewardDialog  onDismiss");
                                // Hides the reward dialog's back view so it is not visible the
                                // next time the popup opens.
                                if (Ad.this.mRewardDialog != null
                                        && Ad.this.mRewardDialog instanceof AdRewardDialog
                                        && ((AdRewardDialog) Ad.this.mRewardDialog).getBack() != null) {
                                    ((AdRewardDialog) Ad.this.mRewardDialog).getBack().setVisibility(View.GONE);
                                }
                                // Tells the underlying page, by the "moreBenefits" bridge call
                                // with an empty JSON object, that the reward popup closed; the
                                // insert page is also asked to close its H5 modal.
                                if (mActivityWebView != null) {
                                    mActivityWebView.callHandler("moreBenefits",
                                            new JSONObject().toString(), new DefaultCallBackFunction());
                                }
                                if (mInsertWebView != null) {
                                    mInsertWebView.callHandler("moreBenefits",
                                            new JSONObject().toString(), new DefaultCallBackFunction());
                                    mInsertWebView.callHandler("closeH5Modal", null, null);
                                }
                                // Focus goes back to the activity popup so the next key events
                                // reach it and not the closed reward popup.
                                if (mActivityDialog != null) {
                                    mActivityDialog.setFocusableInTouchMode(true);
                                    mActivityDialog.requestFocus();
                                }
                                if (mAdCallBack != null) {
                                    mAdCallBack.onRewardClose();
                                }
                                // Clears the dialog's prepare-show flag so it can be prepared
                                // again.
                                if (Ad.this.mRewardDialog != null) {
                                    ((AdRewardDialog) Ad.this.mRewardDialog).setPrepareShow(false);
                                }
                            }
                        })
                        .asCustom(new AdRewardDialog(mActivity, adWebView));
                // Same as for the activity popup: the content is sized once at build time.
                resetDialogSize(DIALOG_AD_TYPE_REWARD);
            }
        } catch (Exception e) {
            return;
        }

    }

    /**
     * The prize popup is built in both modes and gets this Ad, so its own web view can use the
     * ad's state.
     */
    private void initMyPrizeDialog() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1656, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        mMyPrizeDialog = new XPopup.Builder(mActivity)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .enableDrag(false)
                .hasShadowBg(true)
                .setPopupCallback(new XPopupCallback() {

                    @Override
                    public void onShow() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1669, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        if (mAdCallBack != null) {
                            mAdCallBack.onPrizeShow();
                        }
                    }

                    @Override
                    public void onDismiss() {
                        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1670, new Class[0], Void.TYPE).isSupported) {
                            return;
                        }
                        if (mAdCallBack != null) {
                            mAdCallBack.onPrizeClose();
                        }
                    }
                })
                .asCustom(new AdMyPrizeDialog(mActivity, this));
    }


    /**
     * In embedded mode the wrap decides the size, so nothing is changed; otherwise each existing
     * popup is re-sized.
     */
    @Deprecated
    public void resetAdSize(int orientation) {
        if (mAdWrap != null) {
            return;
        }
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
     * The content takes the screen's short and long sides by orientation: on a 1080 by 1920
     * screen, portrait gives 1080 wide by 1920 high and landscape 1920 wide by 1080 high.
     */
    private void resetDialogSize(int customAdType) {
        if (PatchProxy.proxy(new Object[]{new Integer(customAdType)}, this, changeQuickRedirect, false, 1657, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Any type other than 100 picks the reward dialog; a null dialog throws, and the catch
            // below prints it.
            BasePopupView dialog = customAdType == DIALOG_AD_TYPE_ACTIVITY ? mActivityDialog : mRewardDialog;

            FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(-1, -1);
            dialog.setLayoutParams(dialogParams);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialog.getPopupContentView().getLayoutParams();
            if (FoxBaseScreenUtils.isPortrait()) {
                layoutParams.width = TuiaUtil.getScreenShortSide();
                layoutParams.height = TuiaUtil.getScreenLongSide();
            } else {
                layoutParams.width = TuiaUtil.getScreenLongSide();
                layoutParams.height = TuiaUtil.getScreenShortSide();
            }
            dialog.getPopupContentView().setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetWebViewSize(int customAdType) {
    }

    /**
     * Web views are blanked, cleared, detached and destroyed before the dialogs holding them are
     * dismissed, and the activity is dropped last after clearing keyboard leaks; show then does
     * nothing until init runs again.
     */
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1658, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            FoxBaseLogger.jLog().d("FoxNewNativeAd——>destroy");
            MaidianUtil.build("destroy", this).post();
            if (mActivityWebView != null) {
                // Loading empty HTML stops the current page before the view is destroyed.
                mActivityWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mActivityWebView.clearHistory();
                if (mActivityWebView.getParent() != null) {
                    ((ViewGroup) mActivityWebView.getParent()).removeAllViews();
                }
                mActivityWebView.destroy();
                mActivityWebView = null;
            }

            if (mRewardWebView != null) {
                mRewardWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mRewardWebView.clearHistory();
                if (mRewardWebView.getParent() != null) {
                    ((ViewGroup) mRewardWebView.getParent()).removeAllViews();
                }
                mRewardWebView.destroy();
                mRewardWebView = null;
            }

            if (mInsertWebView != null) {
                mInsertWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mInsertWebView.clearHistory();
                if (mInsertWebView.getParent() != null) {
                    ((ViewGroup) mInsertWebView.getParent()).removeAllViews();
                }
                mInsertWebView.destroy();
                mInsertWebView = null;
            }

            // Each dialog is dismissed and its field nulled, so later hide or onKeyBack calls skip
            // it.
            if (mActivityDialog != null) {
                mActivityDialog.dismiss();
                mActivityDialog = null;
            }
            if (mRewardDialog != null) {
                mRewardDialog.dismiss();
                mRewardDialog = null;
            }
            if (mMyPrizeDialog != null) {
                // The prize web view is taken before dismissing; it is removed from its parent by
                // itself instead of emptying that parent.
                WebView prizeWebView = ((AdMyPrizeDialog) mMyPrizeDialog).getAdWebView();
                mMyPrizeDialog.dismiss();
                if (prizeWebView != null) {
                    prizeWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    prizeWebView.clearHistory();
                    if (prizeWebView.getParent() != null) {
                        ((ViewGroup) prizeWebView.getParent()).removeView(prizeWebView);
                    }
                    prizeWebView.destroy();
                }
                mMyPrizeDialog = null;
            }
            if (mActivity != null) {
                FoxBaseKeyboardUtils.fixSoftInputLeaks(mActivity);
                mActivity = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when this ad consumed the back key. Only the top popup is handled: the prize
     * popup first, then the reward popup, then the activity popup.
     */
    public boolean onKeyBack(int keyCode, KeyEvent event) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(keyCode), event}, this, changeQuickRedirect, false, 1659, new Class[]{Integer.TYPE, KeyEvent.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        try {
            // Any other key is left to the host.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            } else if (mMyPrizeDialog != null && mMyPrizeDialog.isShow()) {
                AdMyPrizeDialog adMyPrizeDialog = (AdMyPrizeDialog) mMyPrizeDialog;
                WebView webView = adMyPrizeDialog.getAdWebView();
                // Inside the prize popup, back steps through the page's history first and closes
                // the popup only when there is none, blanking the page so it reopens fresh.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    mMyPrizeDialog.dismiss();
                    if (webView != null) {
                        webView.loadUrl(BLANK_URL);
                        webView.clearHistory();
                    }
                    return true;
                }
            } else if (mRewardDialog != null && mRewardDialog.isShow()) {
                mRewardDialog.dismiss();
                if (mRewardWebView != null) {
                    mRewardWebView.clearHistory();
                }
                return true;
            } else if (mActivityDialog != null && mActivityDialog.isShow()) {
                //开奖弹层显示且不在落地页时,只关闭H5弹层
                if (mAdWrap == null && isRewadShow && !isLandPageShow
                        && getAd_type() == AD_URL_NEW) {
                    // In dialog mode, with the draw modal showing outside a landing page, the page
                    // is asked to close its modal and the popup stays open.
                    mActivityWebView.callHandler("closeH5Modal", null, null);
                    setRewadShow(false);
                    return true;
                }
                if (mActivityWebView != null && mActivityWebView.canGoBack()) {
                    String url = mActivityWebView.getUrl();
                    // A local file page closes the popup even when history exists.
                    if (url.startsWith("file://")) {
                        if (mActivityWebView != null) {
                            mActivityWebView.loadUrl(BLANK_URL);
                            mActivityWebView.clearHistory();
                        }
                        mActivityDialog.dismiss();
                        return true;
                    } else {
                        // A real previous page is navigated to; when that entry is empty or
                        // about:blank the popup is blanked and closed, so back never lands on a
                        // blank screen.
                        String lastUrl = lastUrl(mActivityWebView);
                        if (!FoxBaseCommonUtils.isEmpty(lastUrl) && !"about:blank".equals(lastUrl)) {
                            mActivityWebView.back();
                            return true;
                        } else {
                            mActivityWebView.loadUrl("about:blank");
                            mActivityWebView.clearHistory();
                            mActivityDialog.dismiss();
                            return true;
                        }
                    }
                } else {
                    // With no history the popup is blanked and closed.
                    if (mActivityWebView != null) {
                        mActivityWebView.loadUrl("about:blank");
                        mActivityWebView.clearHistory();
                    }
                    mActivityDialog.dismiss();
                    return true;
                }
            } else {
                // Nothing of this ad is showing, so the key is left to the host.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception inside makes the key count as not consumed, so the host still handles
            // it.
            return false;
        }
    }

    /**
     * Returns the URL one step behind the current history entry, or "" when the history is empty
     * or reading it fails.
     */
    private String lastUrl(WebView webView) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{webView}, this, changeQuickRedirect, false, 1660, new Class[]{WebView.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }

        String lastUrl = "";
        try {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            if (backForwardList != null && backForwardList.getSize() != 0) {
                int currentIndex = backForwardList.getCurrentIndex();
                // With history [A, B, C] and current index 2, the entry at index 1 is read, so B
                // is returned.
                WebHistoryItem item = backForwardList.getItemAtIndex(currentIndex - 1);
                if (item != null) {
                    lastUrl = item.getUrl();
                }
            }
        } catch (Exception e) {
        }
        return lastUrl;
    }
}
