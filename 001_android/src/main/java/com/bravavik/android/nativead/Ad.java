/*
 * Drives one ad slot that is shown through web views: it builds the engine page URLs, requests ad
 * data from the serving host, and shows the result either in popup dialogs or inside a container
 * supplied by the host app. The caller constructs an instance, calls init with an Activity (plus
 * an optional FrameLayout), then loadAd, and finally destroy. The web views, dialogs and callbacks
 * are all created in init. After that, show, hide, onKeyBack and the soft-input listener all work
 * on those shared fields. Whether mAdWrap is null chooses the mode: popup mode uses the activity
 * web view and dialog, while container mode embeds the insert web view. Both modes always get a
 * reward dialog and a prize dialog.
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
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.base.util.SoftInputUtils;
import com.bravavik.android.base.util.ReportHelper;
import com.bravavik.android.base.util.ScreenUtils;
import com.bravavik.android.base.util.xpopup.core.BasePopupView;
import com.bravavik.android.nativead.jsbridge.BridgeHandler;
import com.bravavik.android.nativead.jsbridge.CallBackFunction;
import com.bravavik.android.nativead.jsbridgeimpl.impl.EmptyJsCallback;
import com.bravavik.android.nativead.util.DeviceScreenUtils;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.AdEventReporter;
import com.bravavik.android.view.video.bean.FoxResponseBean;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONObject;

/**
 * One instance holds a reference to the Activity from init until destroy, and it owns every web
 * view and dialog it creates.
 */
public class Ad {

    /**
     * Every method passes this static field to PatchProxy.proxy. When the returned result reports
     * isSupported, the installed patch has handled the call, so the original body is skipped and
     * any return value comes from proxy.result.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    //广告位id
    private String mSlotId;
    //用户的userId
    private String mUserId;
    //用户的设备deviceId
    private String mDeviceId;
    /**
     * Key and secret start as the built-in defaults. Only setConfigInfo with two non-empty values
     * replaces them, and each change is copied into TuiaAdConfig.
     */
    private String mAppKey;
    private String mAppSecret;
    private BasePopupView mDownloadDialog;
    private FrameLayout mAdWrap;
    /**
     * Chooses which web view and dialog initDialogAd and resetDialogSize work on; AdWebView also
     * receives it as a type. DIALOG_AD_TYPE_REWARD below plays the same role for the reward pair.
     */
    protected static final int DIALOG_AD_TYPE_ACTIVITY = 100;
    private Activity mActivity;
    /**
     * In popup mode mActivityWebView is created and mInsertWebView stays null; container mode is
     * the reverse. mRewardWebView exists in both modes.
     */
    private AdWebView mActivityWebView, mRewardWebView, mInsertWebView;
    private BasePopupView mActivityDialog, mRewardDialog, mMyPrizeDialog;
    /**
     * These five values are recomputed on every loadAd call and describe only the most recent
     * request.
     */
    private String imei;
    private String slotIdDigest;
    private int nonce;
    private long timestamp;
    private String signature;
    private AdCallBack mAdCallBack;
    protected static final int DIALOG_AD_TYPE_REWARD = 200;
    /**
     * URL templates are read from AutoConfig once, when the class loads. The new-style templates
     * get eight format arguments and the old-style ones get seven.
     */
    protected static final String ROOT_AD_PATH_COMM = AutoConfig.getConfigHostComm();
    protected static final String ROOT_AD_PATH_MORE = AutoConfig.getConfigHostMore();

    /**
     * The old-style templates receive the same values as the new ones except the trailing
     * container flag.
     */
    protected static final String ROOT_AD_PATH_COMM_OLD = AutoConfig.getConfigHostOldComm();
    protected static final String ROOT_AD_PATH_MORE_OLD = AutoConfig.getConfigHostOldMore();

    /**
     * Loaded into a web view to clear it when its dialog closes. onKeyBack also compares history
     * entries against it to decide whether going back is worthwhile.
     */
    protected static final String BLANK_URL = "about:blank";
    /**
     * Both URLs are built by initUrl. show loads mCommEngineUrl whenever the ad data carries no
     * activity URL, while mMoreEngineUrl is only handed out through its getter.
     */
    private String mCommEngineUrl;
    private String mMoreEngineUrl;

    public String getCommEngineUrl() {

        return mCommEngineUrl;
    }

    public String getMoreEngineUrl() {
        return mMoreEngineUrl;
    }

    private static final String TAG = "FoxNewNativeAd";

    public int getAd_type() {
        return ad_type;
    }

    /**
     * Selects the template in initUrl and is overwritten by init. Any value other than AD_URL_OLD
     * or AD_URL_NEW leaves both engine URLs unchanged, which means they stay null if init was the
     * first call.
     */
    private int ad_type = AD_URL_NEW;

    //广告是否已经曝光过
    private boolean is_exposure = false;
    //广告是否已经点击过
    private boolean is_clicked = false;
    //旧类型widget
    public static final int AD_URL_OLD = 1;
    //新类型widget
    public static final int AD_URL_NEW = 2;

    //不使用自带loading
    public static final int AD_NEW_LOADING_HIDE = 0;
    //使用自带loading
    public static final int AD_NEW_LOADING_SHOW = 1;

    /**
     * Formatted into the engine URLs as an integer. It is set once, by the constructor.
     */
    private int mUseLoading = AD_NEW_LOADING_SHOW;

    /**
     * Created by setWebviewClient. show calls setShowing(true) on it before loading a page in
     * popup mode.
     */
    private AdWebViewClient mActivityWebViewClient;
    private AdWebViewClient mRewardWebViewClient;
    /**
     * Created by initInsertAd, and only in container mode.
     */
    AdWebViewClient mInsertAdWebViewClient;

    public String getActivityHost() {
        return mActivityHost;
    }

    public void setActivityHost(String mActivityHost) {
        this.mActivityHost = mActivityHost;
    }

    /**
     * Only read and written through its getter and setter.
     */
    protected String mActivityHost;
    /**
     * Payload of the last successful response, null until the first one. Its activity URL may
     * already have the userId appended by loadAd.
     */
    private FoxResponseBean.DataBean mData;

    public FoxResponseBean.DataBean getData() {
        return mData;
    }


    public BasePopupView getRewardDialog() {
        return mRewardDialog;
    }

    public BasePopupView getActivityDialog() {
        return mActivityDialog;
    }

    public AdCallBack getAdCallBack() {
        return mAdCallBack;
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

    public BasePopupView getMyPrizeDialog() {
        return mMyPrizeDialog;
    }

    public FrameLayout getAdWrap() {
        return mAdWrap;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * The shorter constructors pass empty userId and deviceId, which init then fills from the
     * device.
     */
    public Ad(String appKey, String slotId) {
        this(appKey, slotId, "", "", AD_NEW_LOADING_SHOW);
    }

    public Ad(String appKey, String slotId, String userId) {
        this(appKey, slotId, userId, "", AD_NEW_LOADING_SHOW);
    }

    public Ad(String appKey, String slotId, String userId, String deviceId) {
        this(appKey, slotId, userId, deviceId, AD_NEW_LOADING_SHOW);
    }

    public Ad(String appKey, String slotId, String userId, String deviceId, int useLoading) {
        // the appKey argument is not used; key and secret always come from the built-in configuration
        mAppKey = StringUtils.getDefaultAppKey();
        mAppSecret = StringUtils.getDefaultAppSecret();
        TuiaAdConfig.setAppKey(mAppKey);
        TuiaAdConfig.setAppSecret(mAppSecret);
        // Empty user and device ids are kept as they are here; init replaces them.
        this.mSlotId = slotId;
        this.mUserId = userId;
        this.mDeviceId = deviceId;
        this.mUseLoading = useLoading;
    }

    /**
     * Both values must be non-empty, or the call is ignored and the current pair stays. Calling it
     * before init lets the new key reach the engine URLs, since initUrl reads mAppKey.
     */
    public void setConfigInfo(String appKey, String appSecret) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{appKey, appSecret}, this, changeQuickRedirect, false, 1674,
                new Class[]{String.class, String.class}, void.class);
        if (proxy.isSupported) {
            return;
        }
        if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
            return;
        }
        mAppKey = appKey;
        mAppSecret = appSecret;
        TuiaAdConfig.setAppKey(mAppKey);
        TuiaAdConfig.setAppSecret(mAppSecret);
    }

    /**
     * Setup order matters. Ids are filled first, then URLs are built from them, then web views are
     * created before the dialogs that wrap them, and clients are attached last. Calling loadAd or
     * show before init leaves mActivity null, so show returns at once.
     */
    public void init(Activity activity, FrameLayout adWrap, int ad_type, AdCallBack adCallBack) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{activity, adWrap, new Integer(ad_type), adCallBack}, this, changeQuickRedirect, false, 1675,
                new Class[]{Activity.class, FrameLayout.class, Integer.TYPE, AdCallBack.class}, void.class);
        if (proxy.isSupported) {
            return;
        }
        mActivity = activity;
        mAdWrap = adWrap;
        mAdCallBack = adCallBack;
        this.ad_type = ad_type;

        // The user id falls back to the device id. So once a device id is found, both the engine
        // URLs and the load request carry a user id.
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = DeviceScreenUtils.getDeviceId(activity);
        }
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = mDeviceId;
        }
        FoxBaseLogUtils.vTag(TAG, "deviceId====>" + mDeviceId);

        // Must run after the id fallback and after mAdWrap is stored: the new-style templates read
        // both ids, and getAdWrap() != null.
        initUrl();

        FoxBaseLogUtils.vTag(TAG, "mCommEngineUrl====>" + mCommEngineUrl);
        // Must come before initDialogAd and initInsertAd, which hand these web views to the
        // dialogs and to the container.
        initWebView();

        // Popup mode gets the activity and reward dialogs. Container mode gets the reward dialog
        // plus the embedded insert view. Both modes get the prize dialog.
        if (mAdWrap == null) {
            initDialogAd(DIALOG_AD_TYPE_ACTIVITY);
            initDialogAd(DIALOG_AD_TYPE_REWARD);
            initMyPrizeDialog();
        } else {
            initDialogAd(DIALOG_AD_TYPE_REWARD);
            initInsertAd();
            initMyPrizeDialog();
        }
        // Covers only the activity and reward web views; initInsertAd has already attached the
        // insert view's clients.
        setWebviewClient();
        ReportHelper.forEvent("init", this).sendEventLog();

        registerSoftInput(activity);
    }

    /**
     * Rebuilds both engine URLs from the current key, slot, ids, loading flag and mode. It is
     * called again by resetSlotId, so the URLs always follow the latest slot id.
     */
    private void initUrl() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1676,
                new Class[0], void.class);
        if (proxy.isSupported) {
            return;
        }
        switch (ad_type) {
            case AD_URL_OLD:
                mCommEngineUrl = String.format(ROOT_AD_PATH_COMM_OLD, "3.0.4.0", 3040,
                        mAppKey, mSlotId, mUserId, mDeviceId, mUseLoading);
                mMoreEngineUrl = String.format(ROOT_AD_PATH_MORE_OLD, "3.0.4.0", 3040,
                        mAppKey, mSlotId, mUserId, mDeviceId, mUseLoading);
                break;
            case AD_URL_NEW:
                // The last argument is true in container mode and false in popup mode.
                mCommEngineUrl = String.format(ROOT_AD_PATH_COMM, "3.0.4.0", 3040,
                        mAppKey, mSlotId, mUserId, mDeviceId, mUseLoading, getAdWrap() != null);
                mMoreEngineUrl = String.format(ROOT_AD_PATH_MORE, "3.0.4.0", 3040,
                        mAppKey, mSlotId, mUserId, mDeviceId, mUseLoading, getAdWrap() != null);
                break;
            default:
                break;
        }
    }

    /**
     * Validates the credentials, signs the request and sends it. The result arrives through the
     * ServingCallback overrides. isSkipShow true only stores the data and notifies the callback;
     * false also calls show. Any exception thrown while building the request is reported as code
     * 300 with its message.
     */
    public void loadAd(Activity activity, final boolean isSkipShow) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{activity, new Byte(isSkipShow ? (byte) 1 : 0)}, this,
                changeQuickRedirect, false, 1677, new Class[]{Activity.class, Boolean.TYPE}, void.class);
        if (proxy.isSupported) {
            return;
        }
        try {

            FoxBaseLogUtils.dTag(TAG, "——>loadAdRequest->start");

            // Empty credentials are quietly replaced by the built-in defaults before validation
            // runs, so in practice code 101 comes mainly from an empty slot id.
            if (StringUtils.isEmpty(mAppKey) || StringUtils.isEmpty(mAppSecret)) {
                mAppKey = StringUtils.getDefaultAppKey();
                mAppSecret = StringUtils.getDefaultAppSecret();
            }

            // Fails fast with code 101 and sends no request. mAdCallBack may be null if init was
            // skipped, hence the check.
            if (StringUtils.isEmpty(mSlotId) || StringUtils.isEmpty(mAppKey) || StringUtils.isEmpty(mAppSecret)) {

                if (mAdCallBack != null) {
                    mAdCallBack.onFailedToReceiveAd(101, "adslot_id或appKey或appSecret参数为空");
                }

                return;
            }

            TuiaAdConfig.setAppKey(mAppKey);
            TuiaAdConfig.setAppSecret(mAppSecret);

            FoxBaseLogUtils.dTag(TAG, "——>loadAdRequest");


            // The slot digest, the nonce and the timestamp feed the signature below. The nonce
            // formula maps Math.random() 0.5 to (0.5*9+1)*100000 = 550000, and every result falls
            // in 100000..999999.
            slotIdDigest = StringUtils.digest(mSlotId);
            // 六位随机数，范围 100000 到 999999
            nonce = (int) ((Math.random() * 9 + 1) * 100000);
            timestamp = System.currentTimeMillis();

            // The signed text is built in a fixed order (appSecret, md, nonce, timestamp). The
            // same digest, nonce and timestamp values are then passed in the request chain, so
            // they must stay in step with this string.
            signature = StringUtils.sign("appSecret=" + mAppSecret + "&md=" + slotIdDigest + "&nonce=" + nonce + "&timestamp=" + timestamp);
            imei = StringUtils.getImei();

            // The request targets the host URL from AutoConfig, and its parameter list follows in
            // a single chain.
            com.bravavik.android.base.okgo.request.b request = com.bravavik.android.base.okgo.a.b(AutoConfig.getConfigHostUrl());

            request.a("adslotId", mSlotId, new boolean[0])
                    .a("appKey", mAppKey, new boolean[0])
                    .a("md", slotIdDigest, new boolean[0])
                    .a("timestamp", timestamp, new boolean[0])
                    .a("nonce", nonce, new boolean[0])
                    .a("signature", signature, new boolean[0])
                    .a("sourceType", "1", new boolean[0])
                    .a("isimageUrl", "1", new boolean[0])
                    .a("device_id", imei + "", new boolean[0])
                    .a("slotAccessType", 2, new boolean[0]);

            // userId is left out entirely when it is empty. After init it is normally set from the
            // device id.
            if (!StringUtils.isEmpty(mUserId)) {
                request.a("userId", mUserId, new boolean[0]);
            }

            // The anonymous callback reads isSkipShow from the enclosing method, which is why the
            // parameter is final.
            request.a(new ServingCallback(isSkipShow) {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean data) {
                    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, 1694,
                            new Class[]{FoxResponseBean.DataBean.class}, void.class);
                    if (proxy.isSupported) {
                        return;
                    }
                    // Replaces any earlier payload. The URL rewrite below changes the stored
                    // object in place through mData.
                    mData = data;
                    // Appends the user id with the right separator. For example, "page?a=1"
                    // becomes "page?a=1&userId=u42", and "page" becomes "page?userId=u42".
                    if (!StringUtils.isEmpty(mUserId) && !StringUtils.isEmpty(data.getActivityUrl())) {
                        if (data.getActivityUrl().contains("?")) {
                            mData.setActivityUrl(data.getActivityUrl() + "&userId=" + mUserId);
                        } else {
                            mData.setActivityUrl(data.getActivityUrl() + "?userId=" + mUserId);
                        }
                    }

                    // Clearing both flags lets the new ad report one exposure and one click of its
                    // own.
                    is_exposure = false;
                    is_clicked = false;
                    // onReceiveAd() always fires first. A DefaultAdCallBack then also receives the
                    // payload through its overload.
                    if (mAdCallBack != null) {
                        mAdCallBack.onReceiveAd();
                        if (mAdCallBack instanceof DefaultAdCallBack) {
                            ((DefaultAdCallBack) mAdCallBack).onReceiveAd(mData);
                        }
                    }

                    // show runs only after mData is stored, so it can pick the activity URL
                    // instead of the engine URL.
                    if (!isSkipShow) {
                        show();
                    }
                }

                @Override
                public void onServingDataError(int code, String msg) {
                    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(code), msg}, this, changeQuickRedirect, false, 1695,
                            new Class[]{Integer.TYPE, String.class}, void.class);
                    if (proxy.isSupported) {
                        return;
                    }
                    // The server's code and message are passed through unchanged.
                    if (mAdCallBack != null) {
                        mAdCallBack.onFailedToReceiveAd(code, msg);
                    }
                }
            });

        } catch (Exception e) {

            if (mAdCallBack != null) {
                mAdCallBack.onFailedToReceiveAd(300, e.getMessage());
            }
        }

    }

    //上报曝光，只报一次
    public void adExposed() {
        // Reports status 0 through doResponse, at most once per loaded ad. loadAd clears the flag
        // whenever new data arrives.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1678,
                new Class[0], void.class);
        if (proxy.isSupported) {
            return;
        }
        //单曝，
        if (!is_exposure) {
            doResponse(0);
            is_exposure = true;
        }
    }

    /**
     * Called from show just before an activity URL is loaded. It reports status 1 at most once per
     * loaded ad.
     */
    private void adClicked() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1679,
                new Class[0], void.class);
        if (proxy.isSupported) {
            return;
        }
        //单点
        if (!is_clicked) {
            doResponse(1);
            is_clicked = true;
        }
    }


    /**
     * Sends the given status together with the current mData. The header value "2" matches the
     * slotAccessType sent in loadAd. Exceptions are printed and swallowed, so a reporting failure
     * never stops show or the host app.
     */
    private void doResponse(int adStatus) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(adStatus)}, this, changeQuickRedirect, false, 1680,
                new Class[]{Integer.TYPE}, void.class);
        if (proxy.isSupported) {
            return;
        }
        try {
            final ArrayMap<String, String> headerMaps = new ArrayMap<>();
            headerMaps.put("slotAccessType", "2");
            AdEventReporter.report(adStatus, mData, headerMaps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //重置广告位ID
    public void resetSlotId(String slotId) {
        // Only rebuilds the engine URLs; it sends no request and leaves loaded pages untouched.
        // The new slot takes effect on the next loadAd or show.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{slotId}, this, changeQuickRedirect, false, 1681,
                new Class[]{String.class}, void.class);
        if (proxy.isSupported) {
            return;
        }
        mSlotId = slotId;
        initUrl();
    }

    //显示广告
    public void show() {
        // Returns quietly when the Activity is missing or finishing. Loads the activity URL when
        // mData has one (counting a click), and otherwise loads the common engine URL, into
        // whichever web view the mode provides.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1682,
                new Class[0], void.class);
        if (proxy.isSupported) {
            return;
        }
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        if (mAdWrap == null) {
            //根据通用Url
            if (mActivityWebViewClient != null) {
                // The client is flagged as showing before the page starts loading, so its
                // callbacks already see the flag.
                mActivityWebViewClient.setShowing(true);
            }

            if (mActivityWebView != null) {

                if (mData != null && !StringUtils.isEmpty(mData.getActivityUrl())) {
                    adClicked();
                    mActivityWebView.loadUrl(mData.getActivityUrl());
                } else {
                    mActivityWebView.loadUrl(mCommEngineUrl);
                }
                // The dialog's e() runs only after a URL has been handed to the web view, and only
                // when that web view exists.
                mActivityDialog.e();
            }

        } else {
            //根据通用Url
            if (mInsertWebView != null) {

                // Container mode has no dialog: the insert view is already inside mAdWrap from
                // initInsertAd, so loading the URL is all that is needed.
                if (mData != null && !StringUtils.isEmpty(mData.getActivityUrl())) {
                    adClicked();
                    mInsertWebView.loadUrl(mData.getActivityUrl());
                } else {
                    mInsertWebView.loadUrl(mCommEngineUrl);
                }

            }
        }
        // The show event is logged in both modes, even when the needed web view is null.
        ReportHelper.forEvent("show", this).sendEventLog();
        FoxBaseLogUtils.dTag(TAG, "——>show()");
    }

    //隐藏广告，即关闭
    public void hide() {
        // Works only on the three dialogs. In container mode the embedded insert view stays in
        // place and keeps its page.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1683,
                new Class[0], void.class);
        if (proxy.isSupported) {
            return;
        }
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Each dialog is handled only if it exists and its p() check holds, so dialogs that are
        // absent are skipped.
        if (mRewardDialog != null && mRewardDialog.p()) {
            mRewardDialog.n();
        }

        if (mActivityDialog != null && mActivityDialog.p()) {
            mActivityDialog.n();
        }

        if (mMyPrizeDialog != null && mMyPrizeDialog.p()) {
            mMyPrizeDialog.n();
        }
        ReportHelper.forEvent("hide", this).sendEventLog();
        FoxBaseLogUtils.dTag(TAG, "——>hide()");
    }

    /**
     * Listens for keyboard height changes and slides the parents of the visible web views upward.
     * For example, height 600 gives translationY -300 over 200 ms; with tension 0 the interpolator
     * does not overshoot. Errors are printed and ignored.
     */
    private void registerSoftInput(Activity activity) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 1684,
                new Class[]{Activity.class}, void.class);
        if (proxy.isSupported) {
            return;
        }
        try {
            SoftInputUtils.init(activity);
            SoftInputUtils.setListener(
                    activity, new SoftInputUtils.OnSoftInputChangedListener() {
                        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        @Override
                        public void onSoftInputChanged(int height) {
                            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(height)}, this, changeQuickRedirect, false, 1696,
                                    new Class[]{Integer.TYPE}, void.class);
                            if (proxy.isSupported) {
                                return;
                            }
                            try {
                                // The prize dialog is moved only when mActivityDialog is null,
                                // that is, in container mode.
                                if (mActivityDialog == null && mMyPrizeDialog != null && mMyPrizeDialog.p()) {
                                    WebView adWebView = ((AdMyPrizeDialog) mMyPrizeDialog).getAdWebView();
                                    if (adWebView != null && adWebView.getParent() != null && adWebView.getParent() instanceof FrameLayout) {
                                        ((FrameLayout) adWebView.getParent()).animate().translationY(-(height / 2)).setDuration(200)
                                                .setInterpolator(new OvershootInterpolator(0.0f)).start();
                                    }
                                }

                                // The reward web view's parent is shifted whenever it is attached
                                // to a FrameLayout, whatever the dialog state.
                                if (mRewardWebView != null && mRewardWebView.getParent() != null && mRewardWebView.getParent() instanceof FrameLayout) {
                                    ((FrameLayout) mRewardWebView.getParent()).animate().translationY(-(height / 2)).setDuration(200)
                                            .setInterpolator(new OvershootInterpolator(0.0f)).start();

                                }

                                // The activity web view's parent is shifted only when the reward
                                // dialog's q() check holds.
                                if (mRewardDialog != null && mRewardDialog.q() && mActivityWebView != null && mActivityWebView.getParent() != null && mActivityWebView.getParent() instanceof FrameLayout) {
                                    ((FrameLayout) mActivityWebView.getParent()).animate().translationY(-(height / 2)).setDuration(200)
                                            .setInterpolator(new OvershootInterpolator(0.0f)).start();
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

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void initWebView() {
        // Creates one web view per surface with scrollbars and scroll container off. Any exception
        // is swallowed, leaving those fields null; later steps check for null and skip.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1685,
                new Class[0], void.class);
        if (proxy.isSupported) {
            return;
        }
        try {

            if (mAdWrap == null) {
                mActivityWebView = new AdWebView(mActivity, this, DIALOG_AD_TYPE_ACTIVITY);
                mActivityWebView.setHorizontalScrollBarEnabled(false);
                mActivityWebView.setVerticalScrollBarEnabled(false);
                mActivityWebView.setScrollContainer(false);
            } else {
                // The insert view gets type 300, which is neither of the two dialog constants.
                mInsertWebView = new AdWebView(mActivity, this, 300);
                mInsertWebView.setHorizontalScrollBarEnabled(false);
                mInsertWebView.setVerticalScrollBarEnabled(false);
                mInsertWebView.setScrollContainer(false);
            }

            mRewardWebView = new AdWebView(mActivity, this, DIALOG_AD_TYPE_REWARD);
            mRewardWebView.setHorizontalScrollBarEnabled(false);
            mRewardWebView.setVerticalScrollBarEnabled(false);
            mRewardWebView.setScrollContainer(false);

            // Lets the reward page close its own dialog by calling the rewardClose bridge handler.
            // The data and the response function are not used.
            mRewardWebView.registerHandler("rewardClose", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{data, function}, this, changeQuickRedirect, false, 1697,
                            new Class[]{String.class, CallBackFunction.class}, void.class);
                    if (proxy.isSupported) {
                        return;
                    }
                    if (mRewardDialog != null) {
                        mRewardDialog.n();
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

    /**
     * Gives each existing web view its own chrome client, callback implementation, resource
     * listener and AdWebViewClient, all bound to this Ad. The client fields are kept so other code
     * can reach them through the getters.
     */
    private void setWebviewClient() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1686,
                new Class[0], void.class);
        if (proxy.isSupported) {
            return;
        }
        if (mActivityWebView != null) {
            mActivityWebView.setWebChromeClient(new ProgressWebChromeClient(this));
            AdCallBackImpl adCallBack = new AdCallBackImpl(this);
            AdResourceListener resourceListener = new AdResourceListener(Ad.this);

            mActivityWebViewClient = new AdWebViewClient(Ad.this, mActivityWebView, resourceListener, adCallBack);
            mActivityWebView.setWebViewClient(mActivityWebViewClient);
        }

        if (mRewardWebView != null) {
            mRewardWebView.setWebChromeClient(new ProgressWebChromeClient(this));
            AdCallBackImpl adCallBack = new AdCallBackImpl(this);
            AdResourceListener resourceListener = new AdResourceListener(Ad.this);
            mRewardWebViewClient = new AdWebViewClient(Ad.this, mRewardWebView, resourceListener, adCallBack);
            mRewardWebView.setWebViewClient(mRewardWebViewClient);
        }
    }

    public AdWebViewClient getInsertAdWebViewClient() {
        return mInsertAdWebViewClient;
    }

    /**
     * Returns without effect when initWebView did not create the insert view. Otherwise it
     * attaches the clients, moves the view into mAdWrap and makes it fill the container, centered.
     */
    private void initInsertAd() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1687,
                new Class[0], void.class);
        if (proxy.isSupported) {
            return;
        }
        if (mInsertWebView == null) {
            return;
        }
        AdCallBackImpl webViewCallBack = new AdCallBackImpl(this);
        AdResourceListener resourceListener = new AdResourceListener(Ad.this);

        mInsertWebView.setWebChromeClient(new ProgressWebChromeClient(this));
        mInsertAdWebViewClient = new AdWebViewClient(Ad.this, mInsertWebView, resourceListener, webViewCallBack);
        mInsertWebView.setWebViewClient(mInsertAdWebViewClient);

        // A view that already has a parent cannot be added to another one (addView throws), so it
        // is detached first. removeAllViews also clears any siblings in that old parent.
        if (mInsertWebView.getParent() != null) {
            ((ViewGroup) mInsertWebView.getParent()).removeAllViews();
        }
        mAdWrap.addView(mInsertWebView);

        // After addView into a FrameLayout, the view holds parameters generated by that parent, so
        // this cast holds.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mInsertWebView.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        mInsertWebView.setLayoutParams(layoutParams);
    }

    /**
     * Builds the popup for the given type around the web view chosen below. Any failure, including
     * a missing web view, is swallowed and leaves the dialog field unset.
     */
    private void initDialogAd(final int ad_type) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(ad_type)}, this, changeQuickRedirect, false, 1688,
                new Class[]{Integer.TYPE}, void.class);
        if (proxy.isSupported) {
            return;
        }
        AdWebView adWebView;
        if (ad_type == DIALOG_AD_TYPE_ACTIVITY) {
            adWebView = mActivityWebView;
        } else {
            adWebView = mRewardWebView;
        }

        try {

            if (ad_type == DIALOG_AD_TYPE_ACTIVITY) {
                // The activity dialog receives the slot id as well as the web view.
                final AdActivityDialog adActivityDialog = new AdActivityDialog(mActivity, mSlotId, adWebView);
                mActivityDialog = new com.bravavik.android.base.util.xpopup.a.a(mActivity)
                        .a(Boolean.valueOf(false))
                        .b(Boolean.valueOf(false))
                        .c(false)
                        .a(false)
                        .d(true)

                        .a(new com.bravavik.android.base.util.xpopup.interfaces.e() {

                            @Override
                            public void a() {
                                // Forces full-size layout on the outer popup before telling the
                                // host app through onActivityShow. A layout failure is ignored so
                                // the callback still fires.
                                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1698,
                                        new Class[0], void.class);
                                if (proxy.isSupported) {
                                    return;
                                }
                                try {
                                    if (null != mActivityDialog) {
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                        mActivityDialog.setLayoutParams(layoutParams);
                                    }
                                } catch (Exception e) {

                                }

                                if (mAdCallBack != null) {
                                    mAdCallBack.onActivityShow();
                                }
                            }

                            @Override
                            public void b() {
                                // Forwards to onActivityClose and does nothing else.
                                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1699,
                                        new Class[0], void.class);
                                if (proxy.isSupported) {
                                    return;
                                }
                                if (mAdCallBack != null) {
                                    mAdCallBack.onActivityClose();
                                }
                            }
                        })
                        .a(adActivityDialog);
                // Runs after the builder result has been stored in mActivityDialog, because
                // resetDialogSize reads the field, not a local variable.
                resetDialogSize(DIALOG_AD_TYPE_ACTIVITY);
            } else {
                // The reward dialog receives only the web view, not the slot id.
                AdRewardDialog adRewardDialog = new AdRewardDialog(mActivity, adWebView);

                mRewardDialog = new com.bravavik.android.base.util.xpopup.a.a(mActivity)
                        .a(Boolean.valueOf(false))
                        .b(Boolean.valueOf(false))
                        .c(false)
                        .a(false)
                        .d(false)
                        .b(true)
                        .e(false)
                        .f(false)
                        .a(new com.bravavik.android.base.util.xpopup.interfaces.e() {

                            @Override
                            public void a() {
                                // Same pattern as the activity dialog: full-size layout first,
                                // then onRewardShow.
                                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1700,
                                        new Class[0], void.class);
                                if (proxy.isSupported) {
                                    return;
                                }
                                try {
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                    if (null != mRewardDialog) {
                                        mRewardDialog.setLayoutParams(layoutParams);
                                    }
                                } catch (Exception e) {

                                }

                                if (mAdCallBack != null) {
                                    mAdCallBack.onRewardShow();
                                }
                            }

                            @Override
                            public void b() {
                                // Cleanup for the reward dialog's b() callback. It hides the back
                                // view, tells the pages that are still open, gives focus back to
                                // the activity dialog, notifies the host app and clears the
                                // prepare-show flag, in that order.
                                PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1701,
                                        new Class[0], void.class);
                                if (proxy.isSupported) {
                                    return;
                                }
                                FoxBaseLogUtils.vTag(TAG, "mRewardDialog  onDismiss");

                                if (mRewardDialog != null && mRewardDialog instanceof AdRewardDialog) {
                                    if (((AdRewardDialog) mRewardDialog).getBack() != null) {
                                        ((AdRewardDialog) mRewardDialog).getBack().setVisibility(View.GONE);
                                    }
                                }
                                // An empty JSON object "{}" is sent as the moreBenefits payload,
                                // with a callback that does nothing.
                                if (mActivityWebView != null) {
                                    mActivityWebView.callHandler("moreBenefits", new JSONObject().toString(), new EmptyJsCallback());
                                }

                                if (mInsertWebView != null) {
                                    mInsertWebView.callHandler("moreBenefits", new JSONObject().toString(), new EmptyJsCallback());
                                    // The insert page also receives closeH5Modal, with neither
                                    // data nor callback.
                                    mInsertWebView.callHandler("closeH5Modal", null, null);
                                }

                                // The activity dialog takes focus back once the reward dialog has
                                // gone.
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

                        })
                        .a(adRewardDialog);
                // As with the activity dialog, it runs after mRewardDialog is assigned.
                resetDialogSize(DIALOG_AD_TYPE_REWARD);
            }

        } catch (Exception e) {
        }
    }

    /**
     * The prize dialog is built in both modes around its own AdMyPrizeDialog, which receives this
     * Ad. Its two callbacks forward to onPrizeShow and onPrizeClose.
     */
    private void initMyPrizeDialog() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1689,
                new Class[0], void.class);
        if (proxy.isSupported) {
            return;
        }
        AdMyPrizeDialog adMyPrizeDialog = new AdMyPrizeDialog(mActivity, this);

        mMyPrizeDialog = new com.bravavik.android.base.util.xpopup.a.a(mActivity)
                .a(Boolean.valueOf(false))
                .b(Boolean.valueOf(false))
                .c(false)
                .a(false)
                .d(true)

                .a(new com.bravavik.android.base.util.xpopup.interfaces.e() {

                    @Override
                    public void a() {
                        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1702,
                                new Class[0], void.class);
                        if (proxy.isSupported) {
                            return;
                        }
                        if (mAdCallBack != null) {
                            mAdCallBack.onPrizeShow();
                        }
                    }

                    @Override
                    public void b() {
                        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1703,
                                new Class[0], void.class);
                        if (proxy.isSupported) {
                            return;
                        }
                        if (mAdCallBack != null) {
                            mAdCallBack.onPrizeClose();
                        }
                    }
                })
                .a(adMyPrizeDialog);
    }

    /**
     * Returns at once in container mode. In popup mode it re-applies the screen-based size to
     * every dialog that exists.
     */
    @Deprecated
    public void resetAdSize(int ad_type) {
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


    //适配，
    private void resetDialogSize(final int ad_type) {
        // Makes the outer popup fill its parent and sizes the content view from the screen
        // dimensions. When the chosen dialog is null, the resulting exception is printed and
        // nothing changes.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(ad_type)}, this, changeQuickRedirect, false, 1690,
                new Class[]{Integer.TYPE}, void.class);
        if (proxy.isSupported) {
            return;
        }

        try {
            // 获取Dialog的视图
            BasePopupView popupView;
            if (ad_type == DIALOG_AD_TYPE_ACTIVITY) {
                popupView = mActivityDialog;
            } else {
                popupView = mRewardDialog;
            }
            popupView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popupView.getPopupContentView().getLayoutParams();
            // In portrait, width takes the screen width and height the screen height. In landscape
            // the two values are assigned the other way round.
            if (ScreenUtils.isPortrait()) {
                layoutParams.width = DeviceScreenUtils.getScreenWidth();
                layoutParams.height = DeviceScreenUtils.getScreenHeight();
            } else {
                layoutParams.width = DeviceScreenUtils.getScreenHeight();
                layoutParams.height = DeviceScreenUtils.getScreenWidth();
            }
            popupView.getPopupContentView().setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void resetWebViewSize(final int ad_type) {

    }


    //销毁资源
    public void destroy() {
        // Releases everything init created. Each web view is emptied, its history cleared,
        // detached from its parent and destroyed, then nulled. Dialogs go through n() and are
        // nulled, and the soft-input listener is released before the Activity reference is
        // dropped. One exception stops the remaining steps.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1691,
                new Class[0], void.class);
        if (proxy.isSupported) {
            return;
        }
        try {
            FoxBaseLogUtils.dTag(TAG, "——>destroy");
            ReportHelper.forEvent("destroy", this).sendEventLog();
            if (mActivityWebView != null) {
                // Loading empty HTML first stops the current page before the view is destroyed.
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
                mActivityDialog.n();
                mActivityDialog = null;
            }
            if (mRewardDialog != null) {
                mRewardDialog.n();
                mRewardDialog = null;
            }
            if (mMyPrizeDialog != null) {
                // The prize web view is read before the dialog field is nulled, because afterwards
                // it could no longer be reached.
                WebView prizeWebView = ((AdMyPrizeDialog) mMyPrizeDialog).getAdWebView();
                mMyPrizeDialog.n();
                mMyPrizeDialog = null;
                if (prizeWebView != null) {
                    prizeWebView.destroy();
                }
            }
            // SoftInputUtils.release needs the same Activity that registerSoftInput used, so it
            // runs before mActivity is cleared.
            if (null != mActivity) {
                SoftInputUtils.release(mActivity);
                mActivity = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles only KEYCODE_BACK and returns true when the press was consumed. Priority goes to the
     * prize dialog, then the reward dialog, then the activity dialog. Other keys, no matching
     * dialog, or an exception all return false.
     */
    public boolean onKeyBack(int keyCode, KeyEvent event) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(keyCode), event}, this, changeQuickRedirect, false, 1692,
                new Class[]{Integer.TYPE, KeyEvent.class}, Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    // Inside the prize dialog, back first walks its page history. Only when there
                    // is nothing left does it close the dialog and clear the page, so the next
                    // opening starts blank.
                    if (mMyPrizeDialog != null && mMyPrizeDialog.p()) {
                        WebView adWebView = ((AdMyPrizeDialog) mMyPrizeDialog).getAdWebView();
                        if (adWebView != null && adWebView.canGoBack()) {
                            adWebView.goBack();
                        } else {
                            mMyPrizeDialog.n();
                            if (adWebView != null) {
                                adWebView.loadUrl(BLANK_URL);
                                adWebView.clearHistory();
                            }
                        }
                        return true;
                    }

                    // Closing the reward dialog also clears its history, so old pages are not kept
                    // for later back presses.
                    if (mRewardDialog != null && mRewardDialog.p()) {
                        mRewardDialog.n();
                        if (mRewardWebView != null) {
                            mRewardWebView.clearHistory();
                        }
                        return true;
                    }
                    if (mActivityDialog != null && mActivityDialog.p()) {

                        //H5插屏回退
                        if (mAdWrap == null && isRewadShow() && !isLandPageShow()) {

                            // In popup mode, when isRewadShow is set and no landing page is
                            // showing, a new-style page gets closeH5Modal and the flag is cleared.
                            // The dialog stays open, and old-style pages fall through to normal
                            // history handling.
                            if (getAd_type() == AD_URL_NEW){
                                mActivityWebView.callHandler("closeH5Modal", null, null);
                                setRewadShow(false);
                                return true;
                            }
                        }

                        if (mActivityWebView != null && mActivityWebView.canGoBack()) {
                            // When the current page is a local file, the dialog closes instead of
                            // stepping back through history.
                            if (mActivityWebView.getUrl().startsWith("file://")) {
                                if (mActivityWebView != null) {
                                    mActivityWebView.loadUrl(BLANK_URL);
                                    mActivityWebView.clearHistory();
                                }
                                mActivityDialog.n();
                                return true;
                            }
                            // When the previous entry is empty or about:blank, going back would
                            // only show the blank page, so the dialog is cleared and closed
                            // instead.
                            String lastData = lastUrl(mActivityWebView);
                            if (!StringUtils.isEmpty(lastData) && !BLANK_URL.equals(lastData)) {
                                mActivityWebView.goBackPage();
                            } else {
                                mActivityWebView.loadUrl(BLANK_URL);
                                mActivityWebView.clearHistory();
                                mActivityDialog.n();
                            }
                            return true;

                        } else if (mActivityWebView != null) {
                            // With no history left, the page is cleared and the n() call below
                            // still runs.
                            mActivityWebView.loadUrl(BLANK_URL);
                            mActivityWebView.clearHistory();
                        }
                        mActivityDialog.n();
                        return true;
                    }
                    return false;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set from outside through the setters below; only onKeyBack reads them.
     */
    private boolean isRewadShow;
    private boolean isLandPageShow;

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
     * Returns the URL of the history entry just before the current one. It returns "" when the
     * list is empty, has no such entry, or throws.
     */
    private String lastUrl(WebView webView) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{webView}, this, changeQuickRedirect, false, 1693,
                new Class[]{WebView.class}, String.class);
        if (proxy.isSupported) {
            return ((String) proxy.result);
        }
        try {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            if (webBackForwardList != null && webBackForwardList.getSize() != 0) {
                // For example, with history [about:blank, A, B] and current index 2, item 1 gives
                // A. With [about:blank, A] and current index 1, the result is about:blank, so
                // onKeyBack closes the dialog.
                WebHistoryItem currentItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
                if (currentItem != null) {
                    return currentItem.getUrl();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
