/*
 * Runs one native ad slot on an Android screen: it holds the credentials and the slot, user and
 * device ids, requests ad data with a signed POST, and shows the result in WebViews placed either
 * in popup dialogs or in a FrameLayout the host supplies. init must run before loadAd or show,
 * because it resolves the ids, builds the engine URLs, creates the WebViews, their dialogs and
 * clients, and registers a keyboard listener. A successful load stores the response, resets the
 * report flags, notifies AdCallBack and calls show unless preloading. show loads the ad's activity
 * URL or the common engine URL, onKeyBack routes the back key through whichever dialog is open,
 * and destroy tears all of it down. Exposure and click are each reported at most once per loaded
 * ad.
 */
package com.bravavik.android.nativead;

import android.app.Activity;
import android.net.Uri;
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
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.okgo.request.PostRequest;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.ScreenUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.KeyboardUtils;
import com.bravavik.android.base.util.StatsLogger;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.base.util.xpopup.XPopup;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.base.util.xpopup.interfaces.XPopupCallback;
import com.bravavik.android.nativead.jsbridge.BridgeHandler;
import com.bravavik.android.nativead.jsbridge.CallBackFunction;
import com.bravavik.android.nativead.jsbridgeimpl.impl.DefaultCallBackFunction;
import com.bravavik.android.nativead.util.TuiaUtil;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.ViewReportUtils;

import org.json.JSONObject;

/**
 * The display mode depends on the adWrap passed to init. A null container gives dialog mode, with
 * activity, reward and prize popups. A non-null container gives insert mode, where the insert
 * WebView is attached to the container and only the reward and prize popups exist.
 */
public class Ad {
    private static final String TAG = "FoxNewNativeAd";
    /**
     * Replaced on every successful load and null until the first response arrives; show falls back
     * to the common engine URL while it is null or has no activity URL.
     */
    private FoxResponseBean.DataBean mData;
    /**
     * Only stored and returned in this class.
     */
    protected String mActivityHost;
    public FoxResponseBean.DataBean getData() {
        return mData;
    }
    public String getActivityHost() {
        return mActivityHost;
    }
    public void setActivityHost(String mActivityHost) {
        this.mActivityHost = mActivityHost;
    }
    /**
     * Set by init and cleared by destroy; show and hide return early while it is null or
     * finishing.
     */
    private Activity mActivity;

    protected Activity getActivity() {
        return mActivity;
    }

    /**
     * Read by onKeyBack. While it is true in dialog mode with the new flow and no landing page,
     * back closes the page's modal instead of the dialog, and the flag is then reset to false.
     */
    private boolean isRewadShow;//福利专区是否展示
    public boolean isRewadShow() {
        return isRewadShow;
    }

    public void setRewadShow(boolean rewadShow) {
        isRewadShow = rewadShow;
    }

    /**
     * When true, onKeyBack skips the modal-closing branch and uses normal history navigation.
     */
    private boolean isLandPageShow;//落地页是否展示
    public boolean isLandPageShow() {
        return isLandPageShow;
    }

    public void setLandPageShow(boolean landPageShow) {
        isLandPageShow = landPageShow;
    }

    /*****************************参数*****************************/
    // 是否已上报点击位
    private boolean is_clicked = false;
    // 是否已上报曝光位
    private boolean is_exposure = false;
    /**
     * Values for ad_type. initUrl picks the URL templates from these, and onKeyBack only applies
     * the modal-closing branch for AD_URL_NEW.
     */
    public static final int AD_URL_OLD = 1; // 旧版本广告流程
    public static final int AD_URL_NEW = 2; // 新版本广告流程(普通页面以及插屏页面)
    /**
     * Values for mUseLoading; the chosen value is passed as a format argument into both engine
     * URLs.
     */
    public static final int AD_NEW_LOADING_HIDE=0;// 0代表不使用本地loading
    public static final int AD_NEW_LOADING_SHOW=1;// 1代表使用本地loading
    /**
     * Overwritten by init. A value matching neither constant makes initUrl leave the engine URLs
     * as they were, which is null before the first build.
     */
    private int ad_type = AD_URL_NEW;

    /* 广告相关的Id */
    /**
     * 广告类型-活动
     */
    protected static final int DIALOG_AD_TYPE_ACTIVITY = 100;
    /**
     * 广告类型-福利中心
     */
    protected static final int DIALOG_AD_TYPE_REWARD = 200;

    /**
     * Loaded into WebViews to clear them on back or dismiss, and compared against the previous
     * history entry to decide whether back should close the dialog.
     */
    protected static final String BLANK_URL = "about:blank";

    /**
     * These are format templates that initUrl fills with String.format. As static finals they are
     * read from AutoConfig once, when the class is loaded.
     */
    protected static final String ROOT_AD_PATH_COMM = AutoConfig.getConfigHostComm();
    protected static final String ROOT_AD_PATH_MORE = AutoConfig.getConfigHostMore();
    protected static final String ROOT_AD_PATH_COMM_OLD = AutoConfig.getConfigHostOldComm();
    protected static final String ROOT_AD_PATH_MORE_OLD = AutoConfig.getConfigHostOldMore();

    protected String getCommEngineUrl() {
        return mCommEngineUrl;
    }

    /*****************************成员*****************************/
    private AdCallBack mAdCallBack;
    private BasePopupView mDownloadDialog;

    private BasePopupView mActivityDialog;//活动
    private BasePopupView mRewardDialog;//福利中心
    /**
     * 插屏WebView
     */
    private AdWebView mInsertWebView;
    /**
     * Created by initMyPrizeDialog in both modes; onKeyBack gives it first claim on the back key.
     */
    private BasePopupView mMyPrizeDialog;//我的奖品
    /**
     * Only created in dialog mode; stays null in insert mode.
     */
    private AdWebView mActivityWebView;//活动
    /**
     * Created in both modes and wrapped by the reward dialog.
     */
    private AdWebView mRewardWebView;//福利中心

    /**
     * Null means dialog mode. It also decides the last format argument of the new-flow engine
     * URLs.
     */
    private FrameLayout mAdWrap; // 广告容器区
    /**
     * Built by initUrl. mCommEngineUrl is the page show loads when the ad has no activity URL.
     */
    private String mCommEngineUrl;
    private String mMoreEngineUrl;
    /**
     * Defaults to showing loading; the full constructor can override it.
     */
    private int   mUseLoading=AD_NEW_LOADING_SHOW;

    protected String getMoreEngineUrl() {
        return mMoreEngineUrl;
    }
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

    /**
     * Each of these is embedded in the engine URLs, so changing one after init has no effect there
     * until initUrl runs again.
     */
    private String mSlotId; //广告位
    private String mDeviceId; //设备号
    private String mUserId; //用户序列号
    private String mAppKey;
    private String mAppSecret;
    /**
     * Recomputed on every loadAd call to sign that request; none of them are reused between
     * requests.
     */
    private String slotIdDigest;
    private int nonce;
    private long timestamp;
    private String signature;

    /**
     * Read fresh on every loadAd and sent as device_id.
     */
    private String imei;
    public int getAd_type() {
        return ad_type;
    }

    public FrameLayout getAdWrap() {
        return mAdWrap;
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

    public BasePopupView getMyPrizeDialog() {
        return mMyPrizeDialog;
    }

    public AdWebView getActivityWebView() {
        return mActivityWebView;
    }

    public AdWebView getRewardWebView() {
        return mRewardWebView;
    }

    public AdWebView getInsertWebView() {
        return mInsertWebView;
    }

    /*****************************构造方法*****************************/

    /**
     * 构造方法
     *
     * @param slot_id Fox 给提供者的广告位 id
     */
    public Ad(String appKey, String slot_id) {
        // Empty user and device ids are filled in by init.
        this(appKey, slot_id, "", "", AD_NEW_LOADING_SHOW);
    }

    /**
     * 构造方法
     *
     * @param slot_id Fox 给提供者的广告位 id
     * @param userid  用户 id
     */
    public Ad(String appKey, String slot_id, String userid) {
        // Delegates with an empty device id, which init later replaces.
        this(appKey, slot_id, userid, "", AD_NEW_LOADING_SHOW);
    }

    /**
     * 构造方法
     *
     * @param slot_id Fox 给提供者的广告位 id
     * @param userid  用户 id
     * @param deviceid   设备信息
     */
    public Ad(String appKey, String slot_id, String userid, String deviceid) {
        this(appKey, slot_id, userid, deviceid, AD_NEW_LOADING_SHOW);
    }

    /**
     * The key and secret stored here come from DeviceInfoUtils and are copied into TuiaAdConfig;
     * setConfigInfo can override them. No view work happens here, so init is still required.
     */
    public Ad(String appKey, String slot_id, String userid, String deviceid,
              int   useLoading) {
        mAppKey = DeviceInfoUtils.getAppKey();
        mAppSecret = DeviceInfoUtils.getAppSecret();
        TuiaAdConfig.setAppKey(mAppKey);
        TuiaAdConfig.setAppSecret(mAppSecret);
        mSlotId = slot_id;
        mUserId = userid;
        mDeviceId = deviceid;
        // This value ends up as a format argument in both engine URLs.
        mUseLoading=useLoading;
    }

    /**
     * Ignores the call if either value is empty, so the key and secret are never half-updated.
     * Engine URLs already built by init keep the old key until resetSlotId or init rebuilds them.
     */
    public void setConfigInfo(String appKey, String appSecret) {
        if(DeviceInfoUtils.isStringEmpty(appKey)||DeviceInfoUtils.isStringEmpty(appSecret)){
            return;
        }
        mAppKey = appKey;
        mAppSecret = appSecret;
        TuiaAdConfig.setAppKey(appKey);
        TuiaAdConfig.setAppSecret(appSecret);
    }


    /**
     * The order matters here. Ids are resolved before initUrl because the URLs embed them.
     * initWebView runs before the dialogs and before initInsertAd because those wrap or attach its
     * WebViews. setWebviewClient runs after the dialogs and only covers the activity and reward
     * WebViews, since initInsertAd gives the insert WebView its own client.
     */
    public void init(Activity activity, FrameLayout adWrap, int ad_type, AdCallBack adCallBack) {
        mActivity = activity;
        mAdWrap = adWrap;
        mAdCallBack = adCallBack;
        this.ad_type = ad_type;
        // A missing device id is derived from the phone via TuiaUtil.
        if(TextUtils.isEmpty(mDeviceId)){
            mDeviceId = TuiaUtil.getPhoneSign(mActivity);
        }
        // A missing user id falls back to the device id, so requests and URLs still carry a user
        // id when the host gives none.
        if(TextUtils.isEmpty(mUserId)){
            mUserId=mDeviceId;
        }
        FoxBaseLogUtils.vTag(TAG, "deviceId====>"+mDeviceId);
        initUrl();
        FoxBaseLogUtils.vTag(TAG, "mCommEngineUrl====>"+mCommEngineUrl);
        initWebView();
        // Dialog mode builds the activity, reward and prize dialogs. Insert mode builds the reward
        // dialog, attaches the insert WebView to the container, and builds the prize dialog, so
        // mActivityDialog stays null there.
        if (mAdWrap == null) {
            initDialogAd(DIALOG_AD_TYPE_ACTIVITY);
            initDialogAd(DIALOG_AD_TYPE_REWARD);
            initMyPrizeDialog();
        }else{
            initDialogAd(DIALOG_AD_TYPE_REWARD);
            initInsertAd();
            initMyPrizeDialog();
        }
        setWebviewClient();

        // Records the init event with this ad's state.
        StatsLogger.ofEvent("init", this).sendAdEvent();
        // Needs mActivity and the dialog and WebView fields set above, because the keyboard
        // listener reads them when it fires.
        registerSoftInput(mActivity);
    }


    /**
     * Fills the templates positionally with fixed literals, key, slot, user, device and loading
     * flag. The new flow adds one more argument: true when a container exists, for example true in
     * insert mode. It must run after mAdWrap is set, and resetSlotId calls it again.
     */
    private  void  initUrl(){
        switch (ad_type) {
            case AD_URL_OLD:
                mCommEngineUrl = String.format(ROOT_AD_PATH_COMM_OLD, "3.1.3.0", 3130, mAppKey, mSlotId, mUserId, mDeviceId,mUseLoading);
                mMoreEngineUrl = String.format(ROOT_AD_PATH_MORE_OLD, "3.1.3.0", 3130, mAppKey, mSlotId, mUserId, mDeviceId,mUseLoading);
                break;
            case AD_URL_NEW:
                mCommEngineUrl = String.format(ROOT_AD_PATH_COMM, "3.1.3.0", 3130, mAppKey, mSlotId, mUserId, mDeviceId,mUseLoading,getAdWrap()!=null);
                mMoreEngineUrl = String.format(ROOT_AD_PATH_MORE, "3.1.3.0", 3130, mAppKey, mSlotId, mUserId, mDeviceId,mUseLoading,getAdWrap()!=null);
                break;
        }
    }
    /*****************************对外方法*****************************/

    /**
     * 加载广告-请求广告数据
     */
    public void loadAd(Activity activity, final boolean preload) {
        // Any exception while building or sending the request is reported through CrashHandler and
        // surfaced as an UNKNOWN failure.
        try {
            FoxBaseLogUtils.dTag(TAG, "——>loadAdRequest->start");
            // Empty credentials get one more chance from DeviceInfoUtils before validation.
            if(DeviceInfoUtils.isStringEmpty(mAppKey)||DeviceInfoUtils.isStringEmpty(mAppSecret)){
                mAppKey = DeviceInfoUtils.getAppKey();
                mAppSecret = DeviceInfoUtils.getAppSecret();
            }
            // Without slot id, key and secret no request is sent; the callback gets INVALID_PARAM
            // and the method returns.
            if (DeviceInfoUtils.isStringEmpty(mSlotId)
                    || DeviceInfoUtils.isStringEmpty(mAppKey) || DeviceInfoUtils.isStringEmpty(mAppSecret)) {

                if (mAdCallBack != null) {
                    mAdCallBack.onFailedToReceiveAd(FoxSDKError.INVALID_PARAM.getCode(), FoxSDKError.INVALID_PARAM.getMessage());
                }
                return;
            }
            // Keeps TuiaAdConfig in step with the credentials used for this request.
            TuiaAdConfig.setAppKey(mAppKey);
            TuiaAdConfig.setAppSecret(mAppSecret);
            FoxBaseLogUtils.dTag(TAG, "——>loadAdRequest");
            // The md value is derived from the slot id and is both posted and signed.
            slotIdDigest = DeviceInfoUtils.buildMdRequest(mSlotId);
            // Math.random() is in [0,1), so the factor is in [1,10) and the nonce is 100000 to
            // 999999. For example, 0.5 gives (4.5+1)*100000 = 550000.
            nonce =(int) ((Math.random()*9+1)*100000);
            // Milliseconds since the epoch; it is posted and signed, so both must match.
            timestamp=System.currentTimeMillis();
            // The SHA-1 is taken over the fixed string "appSecret=…&md=…&nonce=…&timestamp=…" in
            // exactly this field order. Only the hash is posted as a parameter, never the secret
            // itself.
            signature = DeviceInfoUtils.sha1Hex("appSecret=" + mAppSecret +
                    "&md=" + slotIdDigest + "&nonce=" + nonce +
                    "&timestamp=" + timestamp);
            // Concatenating it with an empty string below turns a null value into the text "null".
            imei = DeviceInfoUtils.getImei();
            // The POST goes to the host URL from AutoConfig, and the params below become the
            // request body fields.
            PostRequest postRequest = OkGo.post(AutoConfig.getConfigHostUrl());
            // slotAccessType 2 here matches the value doResponse sends with exposure and click
            // reports.
            postRequest.params("adslotId", mSlotId)//广告位id
                    .params("appKey", mAppKey)
                    .params("md", slotIdDigest)
                    .params("timestamp", timestamp)//当前时间
                    .params("nonce", nonce)
                    .params("signature", signature)
                    .params("sourceType", "1")
                    .params("isimageUrl", "1")
                    .params("device_id", imei + "")
                    .params("slotAccessType", 2)
                    .params("slotSceneType", Integer.toString(FoxSDKType.NATIVE_AD.getCode()));//广告位场景值


            // userId is only sent when non-empty; after init it usually holds the device id.
            if (!DeviceInfoUtils.isStringEmpty(mUserId)) {//有则传入
                postRequest.params("userId", mUserId);
            }
            // ServingCallback receives preload and hands this code either a data bean or an error
            // code and message.
            postRequest.execute(new ServingCallback(preload) {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean newBean) {
                    // Stored before the URL rewrite below so that the rewrite edits the bean show
                    // will use.
                    mData = newBean;
                    // 没有活动地址时不拼接参数，以便展示时使用默认地址
                    if (!DeviceInfoUtils.isStringEmpty(mUserId)
                            && !DeviceInfoUtils.isStringEmpty(newBean.getActivityUrl())) {//有则传入
                        // The separator depends on whether a query already exists. For example,
                        // "page?x=1" becomes "page?x=1&userId=abc" and "page" becomes
                        // "page?userId=abc"; Uri.encode escapes characters such as spaces.
                        if(newBean.getActivityUrl().contains("?")){//已经含有参数
                            mData.setActivityUrl(newBean.getActivityUrl()+"&"+"userId"+"="+Uri.encode(mUserId));
                        }else{
                            mData.setActivityUrl(newBean.getActivityUrl()+"?"+"userId"+"="+Uri.encode(mUserId));
                        }
                    }
                    // Resetting both flags lets the new ad report its own exposure and click once
                    // each.
                    is_exposure = false;
                    is_clicked = false;
                    // Every callback gets the plain notification, and a DefaultAdCallBack also
                    // gets the data bean.
                    if (mAdCallBack != null) {
                        mAdCallBack.onReceiveAd();
                        if (mAdCallBack instanceof DefaultAdCallBack) {
                            ((DefaultAdCallBack) mAdCallBack).onReceiveAd(mData);
                        }
                    }
                    // A non-preload request displays at once; a preload waits for the host to call
                    // show.
                    if (!preload) {
                        show();
                    }
                }

                // Server or parsing errors are passed through unchanged.
                @Override
                public void onServingDataError(int code, String msg) {
                    if (mAdCallBack != null) {
                        mAdCallBack.onFailedToReceiveAd(code, msg);
                    }
                }
            });
        }
        catch (Exception e) {
            // The failure is reported as UNKNOWN so the host still gets a callback.
            CrashHandler.reportCachedError(e);
            if (mAdCallBack != null) {
                mAdCallBack.onFailedToReceiveAd(FoxSDKError.UNKNOWN.getCode(), FoxSDKError.UNKNOWN.getMessage());
            }
        }
    }

    /**
     * Called by the host. Only the first call after each load sends event 0; the flag is set after
     * doResponse, which swallows its own errors, so a failed report is not retried.
     */
    public void adExposed() {
        if (!is_exposure) {
            doResponse(0);
            is_exposure = true;
        }
    }

    /**
     * Called from show when the ad has an activity URL, so the click is reported when the page
     * opens rather than on a tap. It sends event 1 at most once per load.
     */
    private void adClicked() {
        if (!is_clicked) {
            doResponse(1);
            is_clicked = true;
        }
    }

    /**
     * 曝光点击
     * @param event_type
     */
    private void doResponse(final int event_type) {
        // Sends the given event type for the current mData with slotAccessType "2". Exceptions are
        // reported and swallowed so callers keep going.
        try {
            ArrayMap<String, String> params = new ArrayMap();
            params.put("slotAccessType", "2");
            ViewReportUtils.reportAdEvent(event_type, mData, params);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }
    /**
     * 切换广告位
     *
     */
    public void resetSlotId(String slot_id){
        // Rebuilds the engine URLs for the new slot but keeps mData from the old slot until loadAd
        // runs again.
        mSlotId = slot_id;
        initUrl();
    }
    /**
     * 显示广告
     */
    public void show() {
        // After destroy mActivity is null, so show does nothing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Dialog mode loads into the activity WebView and opens its dialog.
        if(mAdWrap == null){
            if (mActivityWebViewClient!=null){
                // Set before loadUrl so the setting is in place for this load.
                mActivityWebViewClient.setClearHistoryAfterLoad(true);
            }

            if (mActivityWebView != null) {
                // An ad with an activity URL counts as clicked and opens that URL. Otherwise the
                // common engine page is loaded and no click is reported.
                if(mData != null  && !DeviceInfoUtils.isStringEmpty(mData.getActivityUrl())){
                    adClicked();
                    mActivityWebView.loadUrl(mData.getActivityUrl());
                }else{
                    mActivityWebView.loadUrl(mCommEngineUrl);
                }
                mActivityDialog.show();
            }
        }else{
            // In insert mode the WebView already sits in the container, so only a load is needed
            // and no dialog is shown.
            if (mInsertWebView != null) {
                if(mData != null  && !DeviceInfoUtils.isStringEmpty(mData.getActivityUrl())){
                    adClicked();
                    mInsertWebView.loadUrl(mData.getActivityUrl());
                }else{
                    mInsertWebView.loadUrl(mCommEngineUrl);
                }
            }
        }
        // Logged even when neither WebView existed and nothing was loaded.
        StatsLogger.ofEvent("show", this).sendAdEvent();
        FoxBaseLogUtils.dTag(TAG, "——>show()");
    }

    /**
     * 隐藏广告
     */
    public void hide() {
        // Dismisses only dialogs that are showing. The insert WebView stays in its container, so
        // hide has no visible effect on it.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        if (mRewardDialog != null && mRewardDialog.isShow()) {
            mRewardDialog.dismiss();
        }
        if (mActivityDialog != null && mActivityDialog.isShow()) {
            mActivityDialog.dismiss();
        }
        if (mMyPrizeDialog != null && mMyPrizeDialog.isShow()) {
            mMyPrizeDialog.dismiss();
        }
        StatsLogger.ofEvent("hide", this).sendAdEvent();
        FoxBaseLogUtils.dTag(TAG, "——>hide()");
    }


    /**
     * 软键盘监听
     *
     * @param activity
     */
    private void registerSoftInput(Activity activity) {
        // Adjusts content padding, then shifts the open WebViews up by half the keyboard height
        // with a 200 ms animation. OvershootInterpolator(0) has no overshoot. For example, an 800
        // px keyboard gives translationY -400, and a height of 0 when the keyboard closes moves
        // them back to 0.
        try {
            KeyboardUtils.adjustContentPadding(activity);
            KeyboardUtils.addKeyboardListener(activity, new KeyboardUtils.KeyboardHeightListener() {
                @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                @Override
                public void onKeyboardHeightChanged(int keyboardHeight) {
                    try {
                        // The prize dialog's WebView is only moved when no activity dialog exists,
                        // which is insert mode.
                        if (mActivityDialog == null) {
                            if (mMyPrizeDialog != null && mMyPrizeDialog.isShow()) {
                                WebView webView = ((MyPrizeDialog) mMyPrizeDialog).getWebView();
                                if (webView != null && webView.getParent() != null && webView.getParent() instanceof FrameLayout) {
                                    ((FrameLayout) webView.getParent()).animate()
                                            .translationY(-(keyboardHeight / 2))
                                            .setDuration(200)
                                            .setInterpolator(new OvershootInterpolator(0))
                                            .start();
                                }
                            }
                        }


                        // The reward WebView's parent is moved whenever it is attached to a
                        // FrameLayout.
                        if (mRewardWebView != null && mRewardWebView.getParent() != null && mRewardWebView.getParent() instanceof FrameLayout) {
                            ((FrameLayout) mRewardWebView.getParent()).animate()
                                    .translationY(-(keyboardHeight / 2))
                                    .setDuration(200)
                                    .setInterpolator(new OvershootInterpolator(0))
                                    .start();
                        }
                        // The activity WebView is moved only while the reward dialog is dismissed,
                        // so the page underneath a reward popup stays put.
                        if (mRewardDialog != null && mRewardDialog.isDismiss()) {
                            if (mActivityWebView != null && mActivityWebView.getParent() != null && mActivityWebView.getParent() instanceof FrameLayout) {
                                ((FrameLayout) mActivityWebView.getParent()).animate()
                                        .translationY(-(keyboardHeight / 2))
                                        .setDuration(200)
                                        .setInterpolator(new OvershootInterpolator(0))
                                        .start();
                            }
                        }
                    }
                    catch (Exception e) {
                        CrashHandler.reportCachedError(e);
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Creates the activity WebView in dialog mode or the insert WebView in insert mode, and always
     * the reward WebView, each without scroll bars. Exceptions are reported and leave the unset
     * fields null.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void initWebView() {
        try {
            if (mAdWrap == null) {//弹窗式广告
                mActivityWebView = new AdWebView(mActivity, this, DIALOG_AD_TYPE_ACTIVITY);
                mActivityWebView.setHorizontalScrollBarEnabled(false);
                mActivityWebView.setVerticalScrollBarEnabled(false);
                mActivityWebView.setScrollContainer(false);
            }else{//插屏
                mInsertWebView = new AdWebView(mActivity, this, 300);
                mInsertWebView.setHorizontalScrollBarEnabled(false);
                mInsertWebView.setVerticalScrollBarEnabled(false);
                mInsertWebView.setScrollContainer(false);
            }

            mRewardWebView = new AdWebView(mActivity, this, DIALOG_AD_TYPE_REWARD);
            mRewardWebView.setHorizontalScrollBarEnabled(false);
            mRewardWebView.setVerticalScrollBarEnabled(false);
            mRewardWebView.setScrollContainer(false);
            // Lets the reward page close its own dialog by calling the "rewardClose" bridge
            // handler.
            mRewardWebView.registerHandler("rewardClose", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    if (mRewardDialog != null) {
                        mRewardDialog.dismiss();
                    }
                }
            });
        }
        catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

    /**
     * Returns null in insert mode, because setWebviewClient only creates this client when the
     * activity WebView exists.
     */
    protected AdWebViewClient getActivityWebViewClient() {
        return mActivityWebViewClient;
    }

    protected AdWebViewClient getRewardWebViewClient() {
        return mRewardWebViewClient;
    }

    /**
     * Assigned in setWebviewClient; show checks the activity client for null before using it.
     */
    private AdWebViewClient mActivityWebViewClient;
    private AdWebViewClient mRewardWebViewClient;

    /**
     * Each WebView gets its own chrome client, H5 callback, WebView callback and AdWebViewClient,
     * and all of them receive this Ad.
     */
    private void setWebviewClient() {
        if (mActivityWebView != null) {
            mActivityWebView.setWebChromeClient(new ProgressWebChromeClient(this));
            H5CallBackImpl h5CallBack = new H5CallBackImpl(this);
            WebViewCallBackImpl webCallBack = new WebViewCallBackImpl(this);
            mActivityWebViewClient = new AdWebViewClient(this, mActivityWebView, webCallBack, h5CallBack);
            mActivityWebView.setWebViewClient(mActivityWebViewClient);
        }

        if (mRewardWebView != null) {
            mRewardWebView.setWebChromeClient(new ProgressWebChromeClient(this));
            H5CallBackImpl h5CallBack = new H5CallBackImpl(this);
            WebViewCallBackImpl webCallBack = new WebViewCallBackImpl(this);
            mRewardWebViewClient = new AdWebViewClient(this, mRewardWebView, webCallBack, h5CallBack);
            mRewardWebView.setWebViewClient(mRewardWebViewClient);
        }
    }
    /**
     * Assigned only by initInsertAd, so it stays null in dialog mode.
     */
    AdWebViewClient mInsertAdWebViewClient;

    protected AdWebViewClient getInsertAdWebViewClient() {
        return mInsertAdWebViewClient;
    }

    /**
     * Returns quietly when initWebView did not create the insert WebView.
     */
    private void initInsertAd() {
        if (mInsertWebView == null) {
            return;
        }
        H5CallBackImpl h5CallBack = new H5CallBackImpl(this);
        WebViewCallBackImpl webCallBack = new WebViewCallBackImpl(this);
        mInsertWebView.setWebChromeClient(new ProgressWebChromeClient(this));
        mInsertAdWebViewClient = new AdWebViewClient(this, mInsertWebView, webCallBack, h5CallBack);
        mInsertWebView.setWebViewClient(mInsertAdWebViewClient);
        // Detaches the WebView from any earlier parent by clearing that parent, which also removes
        // its other children.
        if (mInsertWebView.getParent() != null) {
            ((ViewGroup) mInsertWebView.getParent()).removeAllViews();
        }
        mAdWrap.addView(mInsertWebView);
        // After addView into a FrameLayout the child's params are FrameLayout params, so this cast
        // holds. They are then set to fill the container and center.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInsertWebView.getLayoutParams();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        mInsertWebView.setLayoutParams(lp);
    }

    /**
     * Any type other than DIALOG_AD_TYPE_ACTIVITY builds the reward dialog. Both dialogs ignore
     * back presses and outside touches, because onKeyBack decides how they close.
     */
    private void initDialogAd(int type) {
        AdWebView adWebView;
        if (type == DIALOG_AD_TYPE_ACTIVITY) {
            adWebView = mActivityWebView;
        } else {
            adWebView = mRewardWebView;
        }
        try {
            if (type == DIALOG_AD_TYPE_ACTIVITY) {
                // The activity dialog wraps the activity WebView, so it must be built after
                // initWebView.
                mActivityDialog = new XPopup.Builder(mActivity)
                        .dismissOnBackPressed(Boolean.valueOf(false))
                        .dismissOnTouchOutside(Boolean.valueOf(false))
                        .autoDismiss(false)
                        .enableDrag(false)
                        .hasShadowBg(true)
                        .setPopupCallback(new XPopupCallback() {
                            @Override
                            public void onShow() {
                                try {
                                    // Forces the popup to fill its parent every time it appears,
                                    // before the host is told it is showing.
                                    FrameLayout.LayoutParams paramsl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                    if (null != mActivityDialog)
                                        mActivityDialog.setLayoutParams(paramsl);
                                } catch (Exception e) {
                                    CrashHandler.reportCachedError(e);
                                }
                                if (mAdCallBack != null) {
                                    mAdCallBack.onActivityShow();
                                }
                            }

                            @Override
                            public void onDismiss() {
                                if (mAdCallBack != null) {
                                    mAdCallBack.onActivityClose();
                                }
                            }
                        }).asCustom(new AdActivityDialog(mActivity, mSlotId, adWebView));
                // Sizes the dialog content to the current orientation right after the dialog is
                // built.
                resetDialogSize(DIALOG_AD_TYPE_ACTIVITY);
            } else {
                // The reward popup has no shadow and does not open or follow the soft keyboard;
                // registerSoftInput moves its WebView instead.
                mRewardDialog = new XPopup.Builder(mActivity)
                        .dismissOnBackPressed(Boolean.valueOf(false))
                        .dismissOnTouchOutside(Boolean.valueOf(false))
                        .autoDismiss(false)
                        .enableDrag(false)
                        .hasShadowBg(false)
                        .isRequestFocus(true)
                        .autoOpenSoftInput(false)
                        .moveUpToKeyboard(false)
                        .setPopupCallback(new XPopupCallback() {
                            @Override
                            public void onShow() {
                                try {
                                    FrameLayout.LayoutParams paramsl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                    if (null != mRewardDialog)
                                        mRewardDialog.setLayoutParams(paramsl);
                                } catch (Exception e) {
                                    CrashHandler.reportCachedError(e);
                                }
                                if (mAdCallBack != null) {
                                    mAdCallBack.onRewardShow();
                                }
                            }

                            @Override
                            public void onDismiss() {
                                // When the reward popup closes, this hides its back view, sends
                                // "moreBenefits" with an empty JSON object to whichever main page
                                // exists, closes the insert page's modal, and refocuses the
                                // activity dialog so it receives keys again. It then notifies the
                                // host and clears the prepare-show flag.
                                FoxBaseLogUtils.vTag(TAG,"mRewardDialog  onDismiss");
                                if (mRewardDialog != null && mRewardDialog instanceof AdRewardDialog
                                        && ((AdRewardDialog) mRewardDialog).getBack() != null) {
                                    ((AdRewardDialog) mRewardDialog).getBack().setVisibility(View.GONE);
                                }

                                if (mActivityWebView != null) {
                                    mActivityWebView.callHandler("moreBenefits", new JSONObject().toString(), new DefaultCallBackFunction());
                                }
                                if (mInsertWebView != null) {
                                    mInsertWebView.callHandler("moreBenefits", new JSONObject().toString(), new DefaultCallBackFunction());
                                    mInsertWebView.callHandler("closeH5Modal", null, null);
                                }
                                if (mActivityDialog != null) {
                                    mActivityDialog.setFocusableInTouchMode(true);
                                    mActivityDialog.requestFocus();
                                }
                                if (mAdCallBack != null) {
                                    mAdCallBack.onRewardClose();
                                }
                                if (mRewardDialog != null) {
                                    ((AdRewardDialog) mRewardDialog).setPrepareShow(false);
                                }
                            }
                        }).asCustom(new AdRewardDialog(mActivity, adWebView));
                resetDialogSize(DIALOG_AD_TYPE_REWARD);
            }
        }
        catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

    private void initMyPrizeDialog() {
        // The prize dialog gets this Ad, and only forwards its show and dismiss events to
        // AdCallBack.
        mMyPrizeDialog = new XPopup.Builder(mActivity)
                .dismissOnBackPressed(Boolean.valueOf(false))
                .dismissOnTouchOutside(Boolean.valueOf(false))
                .autoDismiss(false)
                .enableDrag(false)
                .hasShadowBg(true)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onShow() {
                        if (mAdCallBack != null) {
                            mAdCallBack.onPrizeShow();
                        }
                    }

                    @Override
                    public void onDismiss() {
                        if (mAdCallBack != null) {
                            mAdCallBack.onPrizeClose();
                        }
                    }
                }).asCustom(new MyPrizeDialog(mActivity, this));
    }

    @Deprecated
    public void resetAdSize(int type) {
        if (mAdWrap != null) {//插屏广告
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
     * The outer popup fills its parent while the content view takes the screen's short and long
     * sides for the orientation. For example, with a 1080 by 2340 screen, portrait gives width
     * 1080 and height 2340, and landscape swaps them. A null dialog ends in the catch and is only
     * reported.
     */
    private void resetDialogSize(int type) {
        try {
            BasePopupView dialog;
            if (type == DIALOG_AD_TYPE_ACTIVITY) {
                dialog = mActivityDialog;
            } else {
                dialog = mRewardDialog;
            }
            dialog.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dialog.getPopupContentView().getLayoutParams();
            if (ScreenUtils.isPortrait()) {
                lp.width = TuiaUtil.getScreenShortSide();
                lp.height = TuiaUtil.getScreenLongSide();
            } else {
                lp.width = TuiaUtil.getScreenLongSide();
                lp.height = TuiaUtil.getScreenShortSide();
            }
            dialog.getPopupContentView().setLayoutParams(lp);

        }
        catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    private void resetWebViewSize(int type) {
    }

    /**
     * Each WebView is blanked, cleared, detached, destroyed and nulled; then the dialogs are
     * dismissed and nulled. Nulling lets a second call skip them.
     */
    public void destroy() {
        try {
            FoxBaseLogUtils.dTag(TAG, "——>destroy");
            StatsLogger.ofEvent("destroy", this).sendAdEvent();
            if (mActivityWebView != null) {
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
            if (mActivityDialog != null) {
                mActivityDialog.dismiss();
                mActivityDialog = null;
            }
            if (mRewardDialog != null) {
                mRewardDialog.dismiss();
                mRewardDialog = null;
            }
            if (mMyPrizeDialog != null) {
                // The prize WebView is removed with removeView, so its siblings stay, and then
                // destroyed before its dialog is dismissed.
                WebView prizeWebView = ((MyPrizeDialog) mMyPrizeDialog).getWebView();
                if (prizeWebView != null) {
                    prizeWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    prizeWebView.clearHistory();
                    if (prizeWebView.getParent() != null) {
                        ((ViewGroup) prizeWebView.getParent()).removeView(prizeWebView);
                    }
                    prizeWebView.destroy();
                }
                mMyPrizeDialog.dismiss();
                mMyPrizeDialog = null;
            }
            // Unregistering the keyboard listener and dropping the activity makes later show and
            // hide calls return early.
            if (mActivity != null) {
                KeyboardUtils.unregisterSoftInputChangedListener(mActivity);
                mActivity = null;
            }
        }
        catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * The host forwards key events here; true means the back key was consumed. The prize dialog is
     * checked first, then the reward dialog, then the activity dialog.
     */
    public boolean onKeyBack(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The prize page goes back through its own history. Only with no history left is
                // the dialog closed and its page blanked.
                if (mMyPrizeDialog != null && mMyPrizeDialog.isShow()) {
                    WebView webView = ((MyPrizeDialog) mMyPrizeDialog).getWebView();
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        mMyPrizeDialog.dismiss();
                        if(webView!=null){
                            webView.loadUrl(BLANK_URL);
                            webView.clearHistory();
                        }
                    }
                    return true;
                } else if (mRewardDialog != null && mRewardDialog.isShow()) {
                    // Closing the reward dialog also fires its onDismiss callback, which notifies
                    // the pages and refocuses the activity dialog.
                    mRewardDialog.dismiss();
                    if (mRewardWebView != null) {
                        mRewardWebView.clearHistory();
                    }
                    return true;
                } else if (mActivityDialog != null && mActivityDialog.isShow()) {
                   // Dialog mode, new flow, reward area shown and no landing page: back only
                   // closes the page's modal, clears the flag and keeps the dialog open.
                   if (mAdWrap==null&&isRewadShow&&!isLandPageShow&&getAd_type()==AD_URL_NEW){
                       mActivityWebView.callHandler("closeH5Modal", null, null);
                       setRewadShow(false);
                       return true;
                   }
                    if (mActivityWebView != null && mActivityWebView.canGoBack()) {
                        // 本地页面或上一页为空白页时直接关闭，否则回退
                        if(mActivityWebView.getUrl().startsWith("file://")){
                            if(mActivityWebView!=null){
                                mActivityWebView.loadUrl(BLANK_URL);
                                mActivityWebView.clearHistory();
                            }
                            mActivityDialog.dismiss();
                            return true;
                        }
                        // The previous history entry decides whether there is a real page to
                        // return to.
                        String lasturl = lastUrl(mActivityWebView);
                        // An empty or blank previous entry means going back would show nothing, so
                        // the dialog is closed instead.
                        if (DeviceInfoUtils.isStringEmpty(lasturl) || BLANK_URL.equals(lasturl)) {
                            if(mActivityWebView!=null){
                                mActivityWebView.loadUrl(BLANK_URL);
                                mActivityWebView.clearHistory();
                            }
                            mActivityDialog.dismiss();
                            return true;
                        } else {
                            mActivityWebView.navigateBack();
                        }
                    } else {
                        // With no history, the page is blanked and cleared, then the dialog is
                        // closed.
                        if(mActivityWebView!=null){
                            mActivityWebView.loadUrl(BLANK_URL);
                            mActivityWebView.clearHistory();
                        }
                        mActivityDialog.dismiss();
                    }
                    return true;
                }
                // The back key with no dialog showing is left for the host to handle.
                return false;
            }
        }
        catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
        // Reached for other keys or after an exception, so those are never consumed.
        return false;
    }

    /**
     * Returns the URL of the entry just before the current one, or "" when the list is empty or
     * that entry is missing. For example, history [engine, landing] with current index 1 returns
     * the engine URL.
     */
    private String lastUrl(WebView webView) {
        String url = "";
        try {
            WebBackForwardList history = webView.copyBackForwardList();
            if (null == history || history.getSize() == 0) {
            } else {
                int index = history.getCurrentIndex();
                WebHistoryItem webHistoryItem = history.getItemAtIndex(index - 1);
                if (null != webHistoryItem) {
                    url = webHistoryItem.getUrl();
                }
            }
        }
        catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
        return url;
    }
}
