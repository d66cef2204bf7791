/*
 * Fetches one floating ad through a signed POST request, shows it as a static image, a GIF or an
 * auto-rotating carousel, and reports its lifecycle to a FoxListener. loadAd records the slot and
 * user id, then loadAdRequest hides the view, signs and sends the request, validates the reply
 * into data in onSuccess and picks a renderer from the reply's interactive type. For a single
 * image, the loader's finish callback makes the view visible, applies the size or animation style
 * through imageLoadFinish and sends an exposure report through doResponse(0); for the carousel,
 * loadComplete sends that report. onClick opens the ad's activity and sends at most one click
 * report per loaded ad. A random mkey registers this instance with FoxListenerManager so
 * activity-close events come back through update, and destroy unregisters it.
 */
package com.bravavik.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravavik.android.view.banner.FoxCycleViewPager;
import com.bravavik.android.view.imageloader.FoxGifView;
import com.bravavik.android.view.imageloader.FoxImageLoaderCalback;
import com.bravavik.android.view.imageloader.FoxWebImageView;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.FoxViewControll;
import com.bravavik.android.view.util.FoxViewMaidianUtils;
import com.bravavik.android.view.video.FoxListenerObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxGsonUtil;
import com.bravavik.android.view.video.utils.FoxListenerManager;
import com.bravavik.android.view.video.utils.FoxStringUtil;
import com.bravavik.tm.base.exception.SDKErrorCode;
import com.bravavik.tm.base.okgo.OkGo;
import com.bravavik.tm.base.okgo.callback.StringCallback;
import com.bravavik.tm.base.okgo.model.Response;
import com.bravavik.tm.base.okgo.request.PostRequest;
import com.bravavik.tm.base.util.FoxBaseAnimationUtil;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseDensityUtils;
import com.bravavik.tm.base.util.FoxBaseLogger;
import com.bravavik.tm.base.util.FoxBaseSPUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own click listener for both image views and as an observer for FoxListenerManager
 * events, so the same object receives ad clicks and activity-close notifications.
 */
public class FoxWallView extends RelativeLayout implements FoxViewControll, View.OnClickListener,
        Serializable, FoxListenerObserver {

    /**
     * Static hook passed to every PatchProxy.proxy call below; whenever the proxy result reports
     * isSupported, the guarded method returns at once and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static final String DOBBER_EXPOSURE_DATE = "dobber_exposure_date";
    /**
     * Preference key for a counter read and bumped on every loadAdRequest call; the preference
     * store is a singleton, so the count is shared by all instances of this view.
     */
    public static final String DOBBER_EXPOSURE_COUNT = "dobber_exposure_count";

    private static final String TAG = "FoxWallView";

    private FoxWebImageView mImageView;
    private FoxGifView mGifView;
    private ImageView mCloseView;
    private ImageView mAdView;
    private ImageView mPlushView;
    private RelativeLayout mAdContainer;
    private FrameLayout mFlImage;
    private FoxCycleViewPager mCycleViewPager;

    private int mShape;
    private Context mContext;

    /**
     * Guards the click report so it is sent once per loaded ad; onSuccess resets it to false for
     * each ad that passes validation, while later taps still open the activity.
     */
    private boolean is_clicked = false;
    private FoxListener mFoxListener;
    private FoxResponseBean mTmResponse;
    /**
     * Parsed ad of the latest reply; onClick does nothing while it is null, and doResponse sends
     * it with every exposure or click report.
     */
    private FoxResponseBean.DataBean data;

    /**
     * Size of the ad container in dp from layout_width/layout_height; the default -2 equals
     * WRAP_CONTENT, so an unset or unparsable size keeps wrapping.
     */
    private float mWidth = -2;
    private float mHeight = -2;

    /**
     * Signing values regenerated on each request in loadAdRequest; they are kept in fields but are
     * only read while building that request.
     */
    private String md;
    private int nonce;
    private long timestamp;
    private String signature;
    private String imei;
    private String mAppKey;
    private String mAppSecret;
    private int mAdslotId;
    private String mUserId;

    /**
     * Random per-instance key used as the observer key in FoxListenerManager, as the preference
     * key for the clicked slot id, and as the key handed to FoxActivity.
     */
    private String mkey;

    /**
     * Optional size of the plush overlay in dp from styled attributes; -1 means unset and
     * showDynamic01 then derives it from mWidth and mHeight.
     */
    private int plushWidth;
    private int plushHeight;

    /**
     * Interactive type from the latest reply; -1 and 0 both select the basic layout, 1 the plush
     * overlay, 2 the drop animation and 3 the carousel.
     */
    private int mPlushType = -1;
    /**
     * Style actually applied, sent as actualInteractiveType in every report; an unknown plush type
     * leaves the value from the previous ad in place.
     */
    private int mActualInteractiveType = 0;

    /**
     * Programmatic constructor: no attributes are read, so mWidth and mHeight stay at -2 and the
     * container wraps its content.
     */
    public FoxWallView(Context context, int shape) {
        super(context);

        mShape = shape;
        mContext = context.getApplicationContext();
        initView(context);
    }

    public FoxWallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initAttributes must run before initView, because initView reads mWidth and mHeight to size
     * the ad container.
     */
    public FoxWallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context.getApplicationContext();

        initAttributes(context, attrs, defStyle);

        initView(context);

    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (PatchProxy.proxy(new Object[]{context, attrs, new Integer(defStyle)}, this, changeQuickRedirect, false, 792, new Class[]{Context.class, AttributeSet.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Index 2 gives the shape (default 0), index 1 the plush width and index 0 the plush
        // height (both default -1 for unset).
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FoxWallView, defStyle, 0);
        mShape = ta.getInt(2, 0);
        plushWidth = ta.getInt(1, -1);
        plushHeight = ta.getInt(0, -1);
        String sw = "";
        String sh = "";
        // Raw layout_width/layout_height strings are read from the attribute set because the
        // styled array does not carry them; the last matching attribute wins.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("layout_height".equals(attrs.getAttributeName(i))) {
                sh = attrs.getAttributeValue(i);
            } else if ("layout_width".equals(attrs.getAttributeName(i))) {
                sw = attrs.getAttributeValue(i);
            }
        }
        // values without a "d" unit (e.g. wrap_content as "-2") are kept as they are
        sw = sw.indexOf("d") >= 0 ? sw.substring(0, sw.indexOf("d")) : sw;
        sh = sh.indexOf("d") >= 0 ? sh.substring(0, sh.indexOf("d")) : sh;
        // Example: "120.0dip" is cut at its first "d" to "120.0" and parsed to 120.0; "-2" parses
        // to -2; a value such as "100px" fails to parse, the exception is swallowed and the
        // default -2 stays.
        if (!FoxBaseCommonUtils.isEmpty(sw)) {
            try {
                mWidth = Float.parseFloat(sw);
            } catch (Exception e) {
            }
        }
        if (!FoxBaseCommonUtils.isEmpty(sh)) {
            try {
                mHeight = Float.parseFloat(sh);
            } catch (Exception e) {
            }
        }
        // Recycled only after all reads, since the TypedArray cannot be used once recycled.
        ta.recycle();
    }

    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 793, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // A fresh key per instance means two views in the same screen never share an observer slot
        // or a click preference entry.
        mkey = UUID.randomUUID().toString();
        FoxListenerManager.getInstance().registrationObserver(mkey, this);
        View view = View.inflate(context, R.layout.fox_wall_view, this);
        mImageView = (FoxWebImageView) view.findViewById(R.id.iv_dobber);
        mGifView = (FoxGifView) view.findViewById(R.id.gif_dobber);
        mCloseView = (ImageView) view.findViewById(R.id.iv_close);
        mAdView = (ImageView) view.findViewById(R.id.iv_ad);
        mPlushView = (ImageView) view.findViewById(R.id.iv_plush);
        mAdContainer = (RelativeLayout) view.findViewById(R.id.rl_ad_container);
        mFlImage = (FrameLayout) view.findViewById(R.id.fl_image);
        mCycleViewPager = (FoxCycleViewPager) view.findViewById(R.id.fox_cycle_vp);
        // The whole view stays hidden until an image or carousel has actually loaded.
        setVisibility(View.GONE);
        RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Positive dp sizes are converted to pixels; zero or negative values fall back to
        // WRAP_CONTENT, so -1 does not become MATCH_PARENT here.
        lpContainer.width = mWidth > 0 ? dp2px(mWidth) : ViewGroup.LayoutParams.WRAP_CONTENT;
        lpContainer.height = mHeight > 0 ? dp2px(mHeight) : ViewGroup.LayoutParams.WRAP_CONTENT;
        lpContainer.addRule(12);
        lpContainer.addRule(11, -1);
        mAdContainer.setLayoutParams(lpContainer);
        // Both renderers share onClick, so a tap on either the static image or the GIF is reported
        // and handled the same way.
        mImageView.setOnClickListener(this);
        mGifView.setOnClickListener(this);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 808, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The listener is told first, then the view hides itself; the hide happens even
                // when no listener is set.
                if (mFoxListener != null) {
                    mFoxListener.onCloseClick();
                    FoxBaseLogger.jLog().d("FoxWallView——>onCloseClick");
                }
                setVisibility(View.GONE);
            }
        });
        // Fired by the image loader after setImageUrl in onSuccess; this is the point where a
        // non-carousel ad counts as received and exposed.
        mImageView.setLoadCallback(new com.bravavik.android.view.imageloader.FoxImageLoaderCalback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void finish() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 809, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    if (mImageView != null ) {
                        setVisibility(View.VISIBLE);
                    }
                    // imageLoadFinish runs before doResponse(0) so the exposure report carries the
                    // interactive type that was just applied.
                    imageLoadFinish();
                    doResponse(0);
                    if (mFoxListener != null) {
                        mFoxListener.onReceiveAd();
                        mFoxListener.onAdExposure();
                        FoxBaseLogger.jLog().d("FoxWallView——>onReceiveAd");
                        FoxBaseLogger.jLog().d("FoxWallView——>onAdExposure");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed() {
                // On failure the view stays hidden and no exposure report is sent; only the
                // listener is told.
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 810, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (mFoxListener != null) {
                    mFoxListener.onLoadFailed();
                    FoxBaseLogger.jLog().d("FoxWallView——>onLoadFailed");
                }
            }
        });
        // Same flow as the static image callback, for ads whose URL ends in ".gif".
        mGifView.setLoadCallback(new com.bravavik.android.view.imageloader.FoxImageLoaderCalback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void finish() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 811, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    if (mGifView != null ) {
                        setVisibility(View.VISIBLE);
                    }
                    imageLoadFinish();
                    doResponse(0);
                    if (mFoxListener != null) {
                        mFoxListener.onReceiveAd();
                        mFoxListener.onAdExposure();
                        FoxBaseLogger.jLog().d("FoxWallView——>onReceiveAd");
                        FoxBaseLogger.jLog().d("FoxWallView——>onAdExposure");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 812, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (mFoxListener != null) {
                    mFoxListener.onLoadFailed();
                    FoxBaseLogger.jLog().d("FoxWallView——>onLoadFailed");
                }
            }
        });
    }

    /**
     * Set this before loadAd to receive load events; a null listener is allowed because every
     * callback site checks for null.
     */
    @Override
    public void setAdListener(FoxListener adListener) {
        mFoxListener = adListener;

    }

    @Override
    public void loadAd(int adslot_id) {
        if (PatchProxy.proxy(new Object[]{new Integer(adslot_id)}, this, changeQuickRedirect, false, 794, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Clears any user id from an earlier call, so no userId is sent and the activity URL is
        // left as the server returned it.
        this.mAdslotId = adslot_id;
        mUserId = "";
        loadAdRequest(adslot_id, mUserId);
    }

    @Override
    public void loadAd(int adslot_id, String user_id) {
        if (PatchProxy.proxy(new Object[]{new Integer(adslot_id), user_id}, this, changeQuickRedirect, false, 795, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.mAdslotId = adslot_id;
        mUserId = user_id;
        loadAdRequest(adslot_id, mUserId);
    }

    /**
     * If either value is empty when a load starts, loadAdRequest replaces both with the global app
     * key and secret.
     */
    public void setConfigInfo(String appKey, String appSecret) {
        this.mAppKey = appKey;
        this.mAppSecret = appSecret;
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 796, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            FoxBaseLogger.jLog().d("FoxWallView——>destroy");
            // Unregistering stops activity-close events from reaching this view after it is
            // destroyed.
            FoxListenerManager.getInstance().unregistrationObserver(mkey, this);
            if (mImageView != null) {
                mImageView.stopCurrentFuture(true);
                // Nulling the image views makes the null checks in the loader callbacks and in
                // onSuccess skip them if a request or image load finishes after destroy.
                mImageView = null;
            }
            if (mGifView != null) {
                mGifView = null;
            }
            if (mCycleViewPager != null) {
                // The carousel's rotation is stopped but the pager itself is not nulled;
                // removeAllViews below detaches it from this layout.
                mCycleViewPager.stopAutoRotation();
            }
            FoxBaseAnimationUtil.clearAnimation(mPlushView);
            FoxBaseAnimationUtil.clearAnimation(this);
            removeAllViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 797, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (data != null) {
                if (mFoxListener != null) {
                    mFoxListener.onAdClick();
                }
                if (!FoxBaseCommonUtils.isEmpty(mkey)) {
                    // Saves the slot id under this instance's key before the activity opens, so it
                    // is in place by the time the activity starts.
                    FoxBaseSPUtils.getInstance().setString(mkey, mAdslotId + "");
                }
                FoxBaseLogger.jLog().d("FoxWallView——>onAdClick:url——>" + data.getActivityUrl());
                // The activity URL may already carry "userId=" from onSuccess;
                // FoxStringUtil.appandUrl is applied again on top of it.
                FoxActivity.starActivity(getContext(), mkey, FoxStringUtil.appandUrl(data.getActivityUrl()), 1);
                if (!is_clicked) {
                    doResponse(1);
                    is_clicked = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void update(String event, Object msg) {
        if (PatchProxy.proxy(new Object[]{event, msg}, this, changeQuickRedirect, false, 798, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // Matches by substring, so any event name containing "key_ad_clos" is treated as an
            // activity close and its payload is cast to String.
            if (!FoxBaseCommonUtils.isEmpty(event) && event.contains("key_ad_clos")) {
                if (mFoxListener != null) {
                    FoxBaseLogger.jLog().d("FoxWallView——>onAdActivityClose:" + (String) msg);
                    mFoxListener.onAdActivityClose((String) msg);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the whole load: bump the exposure counter, reset visuals, resolve credentials, sign,
     * POST and handle the reply asynchronously; any exception thrown while building the request is
     * reported as SDKErrorCode.OTHER.
     */
    private void loadAdRequest(int adslot_id, String user_id) {
        if (PatchProxy.proxy(new Object[]{new Integer(adslot_id), user_id}, this, changeQuickRedirect, false, 799, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // The stored value is sent and then increased, so the first request sends 1 and stores
            // 2; the bump happens before validation, so rejected loads also count.
            int deviceSlotExpCount = FoxBaseSPUtils.getInstance().getInt(DOBBER_EXPOSURE_COUNT, 1);
            FoxBaseSPUtils.getInstance().setInt(DOBBER_EXPOSURE_COUNT, deviceSlotExpCount + 1);

            // Stops any animation left by the previous ad and hides the plush view before the new
            // ad arrives.
            stopAnimator();
            FoxBaseLogger.jLog().d("FoxWallView——>loadAdRequest->start");
            // Hidden again on every reload; only a successful image load or the carousel path
            // makes it visible.
            setVisibility(View.GONE);
            // Replaces both values together whenever either one is empty, so a half-set pair is
            // never mixed with global values.
            if (FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                this.mAppKey = FoxBaseCommonUtils.getAppKey();
                this.mAppSecret = FoxBaseCommonUtils.getAppSecret();
            }
            // A slot id of 0 or missing credentials ends the load here, before any network call
            // and without a request or a report.
            if (adslot_id == 0 || FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                if (mFoxListener != null) {
                    FoxBaseLogger.jLog().d("FoxWallView——>onFailedToReceiveAd:app_key app_secret or adslot_id not set");
                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER, "ad_slotId or appKey or appSecret is null");
                }
                return;
            }
            FoxBaseLogger.jLog().d("FoxWallView——>loadAdRequest");
            md = FoxBaseCommonUtils.getMD();
            // Math.random() is in [0,1), so the factor is in [1,10) and the nonce is six digits,
            // 100000 to 999999; for example 0.5 gives 5.5 × 100000 = 550000.
            nonce = (int) ((Math.random() * 9 + 1) * 100000);
            timestamp = System.currentTimeMillis();
            // The SHA-1 covers the secret plus md, nonce and timestamp with keys in alphabetical
            // order; the secret itself is not among the request parameters, only this signature.
            signature = FoxBaseCommonUtils.sha1("appSecret=" + mAppSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp);
            imei = FoxBaseCommonUtils.getIMEI();
            // The sent counter is the value read before the bump, matching the example above.
            PostRequest<String> stringGetRequest = OkGo.<String>post("https://ad-engine.example/index/sdk/serving")
                    .params("adslotId", adslot_id)
                    .params("appKey", mAppKey)
                    .params("md", md)
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", signature)
                    .params("isimageUrl", "1")
                    .params("sourceType", "1")
                    .params("device_id", imei)
                    .params("deviceSlotExpCount", deviceSlotExpCount);

            // userId is added only when non-empty, so loadAd(slot) and loadAd(slot, "") send the
            // same request.
            if (!FoxBaseCommonUtils.isEmpty(user_id)) {
                stringGetRequest.params("userId", user_id);
            }
            stringGetRequest.execute(new StringCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 813, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    if (response != null && !FoxBaseCommonUtils.isEmpty((String) response.body())) {
                        try {
                            FoxBaseLogger.jLog().d("FoxWallView——>loadAdRequest——>onSuccess:" + (String) response.body());
                            // A reply that parses to null or has no data falls into the
                            // API_ERROR_DATA branch right below; any parse exception is caught and
                            // reported as OTHER.
                            mTmResponse = FoxGsonUtil.GsonToBean((String) response.body(), FoxResponseBean.class);
                            if (mTmResponse == null || mTmResponse.getData() == null) {
                                if (mFoxListener != null) {
                                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                                }
                                return;
                            }
                            data = mTmResponse.getData();
                            if (!data.isSdkType()) {
                                if (mFoxListener != null) {
                                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.SDK_TYPE_LIMIT, "SDK广告投放限制");
                                }
                                return;
                            }
                            if (FoxBaseCommonUtils.isEmpty(data.getActivityUrl())) {
                                if (mFoxListener != null) {
                                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.ACTIVITY_URL_INVALID, "活动URL为空");
                                }
                                return;
                            }
                            // Stored before the image list check, so a reply rejected for having
                            // no images still updates the plush type.
                            mPlushType = data.getTheoryInteractiveType();

                            List<String> imgUrls = data.getImageUrlList();
                            if (imgUrls == null || imgUrls.isEmpty()) {
                                if (mFoxListener != null) {
                                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.IMAGE_URL_INVALID, "素材URL为空");
                                }
                                return;
                            }

                            is_clicked = false;
                            // Carousel ads return from this branch early, so the userId suffix
                            // below is not added to their activity URL and imageLoadFinish is
                            // never called for them.
                            if (mPlushType == 3) {//轮播消息
                                int playInterval = data.getIconPlayInterval();
                                // The interval is given in seconds and converted to milliseconds,
                                // with negatives clamped to 0; for example 3 becomes 3000.
                                mCycleViewPager.startAutoRotation(playInterval < 0 ? 0 : playInterval * 1000);

                                // Made visible before the carousel images load; the exposure
                                // report for this path waits for loadComplete in showDynamic03.
                                setVisibility(View.VISIBLE);
                                if (mFlImage != null) {
                                    mFlImage.setVisibility(View.GONE);
                                }

                                if (mCycleViewPager != null) {
                                    mCycleViewPager.setVisibility(View.VISIBLE);
                                    showDynamic03(imgUrls);
                                }
                                return;
                            } else {
                                if (mCycleViewPager != null) {
                                    mCycleViewPager.setVisibility(View.GONE);
                                }
                                if (mFlImage != null) {
                                    mFlImage.setVisibility(View.VISIBLE);
                                }
                            }
                            // The URL already has a query when it contains "?", so the user id is
                            // joined with "&"; otherwise "?userId=" starts the query.
                            if (!FoxBaseCommonUtils.isEmpty(mUserId)) {
                                if (data.getActivityUrl().contains("?")) {
                                    data.setActivityUrl(data.getActivityUrl() + "&userId=" + mUserId);
                                } else {
                                    data.setActivityUrl(data.getActivityUrl() + "?userId=" + mUserId);
                                }
                            }
                            is_clicked = false;
                            // Only the first URL is used outside the carousel; the ".gif" check is
                            // case-sensitive, so "a.GIF" goes to the static image view.
                            String imageUrl = imgUrls.get(0);
                            if (!TextUtils.isEmpty(imageUrl)) {
                                if (imageUrl.endsWith(".gif")) {
                                    if (mImageView != null) {
                                        mImageView.setVisibility(View.GONE);
                                    }
                                    if (mGifView != null) {
                                        mGifView.setVisibility(View.VISIBLE);
                                        mGifView.setGifUrl(FoxStringUtil.appandUrl(imageUrl));
                                    }
                                } else {
                                    if (mGifView != null) {
                                        mGifView.setVisibility(View.GONE);
                                    }
                                    if (mImageView != null) {
                                        mImageView.setVisibility(View.VISIBLE);
                                        mImageView.setImageUrl(FoxStringUtil.appandUrl(imageUrl), R.drawable.default_image_background);
                                    }
                                }
                            }

                            // Close button and ad icon visibility follow flags in the reply; each
                            // is reset on every ad so one ad's flags do not carry over.
                            if (mCloseView != null) {
                                if (data != null && data.isVisibleOfCloseButton()) {
                                    mCloseView.setVisibility(View.VISIBLE);
                                } else {
                                    mCloseView.setVisibility(View.GONE);
                                }
                            }
                            if (mAdView != null) {
                                if (data != null && data.isVisibleOfIcon()) {
                                    mAdView.setVisibility(View.VISIBLE);
                                } else {
                                    mAdView.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception ex) {
                            // Errors from parsing or from setting up the views are reported with
                            // the exception message as the error text.
                            if (mFoxListener != null) {
                                mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER, ex.getMessage());
                            }
                        }
                        return;
                    }
                    // Reached for a null response or an empty body.
                    if (mFoxListener != null) {
                        mFoxListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 814, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    super.onError(response);
                    FoxBaseLogger.jLog().d("FoxWallView——>loadAdRequest——>onError:" + (response != null ? String.valueOf(response.getException()) : ""));
                    if (mFoxListener != null) {
                        mFoxListener.onFailedToReceiveAd(response.code(), (String) response.body());
                    }
                }
            });
        } catch (Exception ex) {
            // Failures while building or sending the request are logged with their cause and
            // reported as SDKErrorCode.OTHER.
            FoxBaseLogger.jLog().d("FoxWallView——>loadAdRequest——>onException:" + (ex != null ? String.valueOf(ex.getCause()) : ""));
            ex.printStackTrace();
            if (mFoxListener != null) {
                mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER, ex.getMessage());
            }
        }
    }

    /**
     * Undoes the effects of showDynamic01 and showDynamic02 so a reload starts from a still
     * layout.
     */
    private void stopAnimator() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 800, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            // Resets the shared flag that showDynamic02 sets to true before starting its drop
            // animation.
            FoxBaseAnimationUtil.isTranlateDownning = false;
            FoxBaseAnimationUtil.clearAnimation(mFlImage);
            FoxBaseAnimationUtil.clearAnimation(mPlushView);
            FoxBaseAnimationUtil.localAnimatorSet.end();
        } catch (Exception ex) {

        }
        // Outside the try so the plush overlay is hidden even when clearing an animation throws.
        mPlushView.setVisibility(View.GONE);

    }

    /**
     * Maps the reply's type to a layout or animation and records it as the actual type; values 3
     * and above are not handled here because the carousel path sets its own type.
     */
    private void imageLoadFinish() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 801, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        switch (mPlushType) {
            case -1:
            case 0:
                mActualInteractiveType = 0;
                showDynamic0();
                break;
            case 1:
                mActualInteractiveType = 1;
                showDynamic01();
                break;
            case 2:
                mActualInteractiveType = 2;
                showDynamic02();
                break;
            // An unknown type leaves the layout and mActualInteractiveType unchanged from the
            // previous ad.
            default:
                break;
        }
    }

    /**
     * Gives the view the plain container size; a non-positive size is used as-is, so -2 becomes
     * WRAP_CONTENT and -1 MATCH_PARENT.
     */
    private void showDynamic0() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 802, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = mWidth > 0 ? dp2px(mWidth) : (int) mWidth;
        layoutParams.height = mHeight > 0 ? dp2px(mHeight) : (int) mHeight;
        setLayoutParams(layoutParams);
    }

    /**
     * Shows the plush overlay and enlarges the view by 1.4 so the overlay has room around the ad
     * image.
     */
    private void showDynamic01() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 803, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        mPlushView.setImageResource(R.drawable.fox_dobber_plush01_icon);
        mPlushView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams mPlushViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Example with mWidth 60, mHeight 80 and no plush attributes: the overlay is 60 dp wide
        // and 0.7 × the pixel height of 80 dp tall, about 56 dp.
        mPlushViewLayoutParams.width = plushWidth > 0 ? dp2px(plushWidth) : dp2px(mWidth);
        mPlushViewLayoutParams.height = plushHeight > 0 ? dp2px(plushHeight) : (int) (dp2px(mHeight) * 0.7);
        mPlushView.setLayoutParams(mPlushViewLayoutParams);
        mPlushView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (null != layoutParams) {
            // With the same sizes, the view grows to 84 dp by 112 dp; a non-positive size is again
            // passed through as a layout constant.
            layoutParams.width = mWidth > 0 ? dp2px((float) (mWidth * 1.4)) : (int) mWidth;
            layoutParams.height = mHeight > 0 ? dp2px((float) (mHeight * 1.4)) : (int) mHeight;
            setLayoutParams(layoutParams);
        }
        // The last two arguments are 72% and 82% of the overlay's pixel width and height, so they
        // follow the size computed above.
        FoxBaseAnimationUtil.startScaleAnimation(mPlushView, 0.7F, mPlushViewLayoutParams.width * 0.72f, mPlushViewLayoutParams.height * 0.82f);
    }

    /**
     * Uses the plain container size and starts the drop animation on the image frame.
     */
    private void showDynamic02() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 804, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Set before the animation starts; stopAnimator resets it on the next load.
        FoxBaseAnimationUtil.isTranlateDownning = true;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = mWidth > 0 ? dp2px(mWidth) : (int) mWidth;
        layoutParams.height = mHeight > 0 ? dp2px(mHeight) : (int) mHeight;
        setLayoutParams(layoutParams);
        FoxBaseAnimationUtil.startTranlateDownAnimation(mFlImage, 0, null);
    }

    /**
     * Sets the carousel as the actual type, routes page taps to this view's onClick and reports
     * exposure once the remote images have loaded.
     */
    private void showDynamic03(List<String> urlList) {
        if (PatchProxy.proxy(new Object[]{urlList}, this, changeQuickRedirect, false, 805, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        mActualInteractiveType = 3;
        // Page taps go through the same onClick, so carousel clicks share the single click report
        // and the activity launch.
        mCycleViewPager.setOnItemClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 815, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                FoxWallView.this.onClick(v);
            }
        });
        // The application context is used for image loading so the carousel does not hold on to an
        // activity context.
        mCycleViewPager.loadRemoteImage(mContext, urlList, new FoxCycleViewPager.LoadImageListCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void loadComplete() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 816, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // No imageLoadFinish call here: the type was already set at the top of this
                // method, so the report sends 3.
                doResponse(0);
                if (mFoxListener != null) {
                    mFoxListener.onReceiveAd();
                    mFoxListener.onAdExposure();
                }
            }

            @Override
            public void loadFailed() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 817, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (mFoxListener != null) {
                    mFoxListener.onLoadFailed();
                }
            }
        });
    }


    /**
     * 发送请求
     *
     * @param type 0->曝光  1->点击
     */
    private void doResponse(int type) {
        if (PatchProxy.proxy(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 806, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Every report marks the slot access type as "0" and adds the type actually shown next to
        // the ad data.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("slotAccessType", "0");
        //记录实际类型
        params.put("actualInteractiveType", String.valueOf(mActualInteractiveType));
        FoxViewMaidianUtils.doResponse(type, data, params);
    }

    /**
     * Converts dp to pixels through the shared density helper; the result is truncated to an int,
     * like every size set from it in this class.
     */
    private int dp2px(float dp) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Float(dp)}, this, changeQuickRedirect, false, 807, new Class[]{Float.TYPE}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return (int) proxyResult.result;
        }
        return FoxBaseDensityUtils.dp2px(getContext(), dp);
    }
}
