/*
 * Shows a single feed ad inside a RelativeLayout, either fetched through a signed HTTP POST with
 * loadAd or handed in through setData, and reports receive, failure, exposure, click and close
 * events to a FoxListener. initView registers the view as an observer under a random key, inflates
 * the layout and hides it. A successful load checks the response, stores it in mData and calls
 * dealViewUI, which shows the right-side or bottom layout and starts the image load. Taps go to
 * onClick, which opens the landing page or starts a download and sends one click log per ad, using
 * the is_clicked guard. destroy unregisters the observer and releases the views.
 */
package com.bravavik.android.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavik.android.view.holder.FoxInfoAd;
import com.bravavik.android.view.imageloader.FoxGifView;
import com.bravavik.android.view.imageloader.FoxImageLoaderCalback;
import com.bravavik.android.view.imageloader.FoxWebImageView;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.FoxViewControll;
import com.bravavik.android.view.util.FoxViewMaidianUtils;
import com.bravavik.android.view.video.FoxListenerObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxCommonUtils;
import com.bravavik.android.view.video.utils.FoxGsonUtil;
import com.bravavik.android.view.video.utils.FoxListenerManager;
import com.bravavik.android.view.video.utils.FoxStringUtil;
import com.bravavik.tm.base.exception.SDKErrorCode;
import com.bravavik.tm.base.okgo.OkGo;
import com.bravavik.tm.base.okgo.callback.StringCallback;
import com.bravavik.tm.base.okgo.model.Response;
import com.bravavik.tm.base.okgo.request.PostRequest;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseLogger;
import com.bravavik.tm.base.util.FoxBaseSPUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.UUID;

/**
 * Acts as its own click listener for the whole ad area. It also receives events from
 * FoxListenerManager through update, and getView hands itself out as the view to embed.
 */
public class FoxInfoStreamView extends RelativeLayout implements FoxViewControll, View.OnClickListener, FoxListenerObserver, FoxInfoAd {
    /**
     * Robust patch hook. When a patch is loaded, each PatchProxy.proxy guard below reports
     * isSupported and the original method body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "FoxInfoStreamView";
    private Context mContext;
    private String mAppKey;
    private String mAppSecret;
    private int mAdslotId;
    private String mUserId;
    private FoxResponseBean mTmResponse;
    private FoxResponseBean.DataBean mData;
    private FoxListener mFoxListener;
    private RelativeLayout mReRight;
    private TextView mTvRightTitle;
    private FoxWebImageView mImageRight;
    private FoxGifView mGifRight;
    private LinearLayout mLinBootom;
    private TextView mTvBootomTitle;
    private FoxWebImageView mImageBottom;
    private FoxGifView mGifBottom;
    private ImageView mAdClose;
    private ImageView mAdIcon;
    /**
     * Guards the click log so doResponse(1) runs once per ad. A successful load and setData reset
     * it to false, and the first accepted click sets it to true.
     */
    private boolean is_clicked = false;
    /**
     * Random key that links this instance to FoxListenerManager, to the saved slot id written on
     * click and to the FoxActivity it opens. Each view gets its own key, so events reach only the
     * view that launched the page.
     */
    private String mkey;
    /**
     * Log type passed to FoxViewMaidianUtils.logUpload by postDownload.
     */
    public static final int TYPE = 157;
    private boolean userInfoData = false;

    /**
     * Lets the host reset or set the once-per-ad click guard. Passing false makes the next
     * accepted click send the click log again.
     */
    public void setIs_clicked(boolean is_clicked){
        this.is_clicked=is_clicked;
    }

    /**
     * Code-only constructor. It runs the same setup as the XML constructors.
     */
    public FoxInfoStreamView(Context context) {
        super(context);
        mContext = context;
        initView(mContext);
    }

    /**
     * Chains to the three-argument constructor with a default style attribute of 0, so initView
     * runs exactly once.
     */
    public FoxInfoStreamView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoxInfoStreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }

    /**
     * Must run before any load, because the key registered here is used by update, onClick and
     * destroy.
     */
    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 661, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Gives a fresh key to each instance. destroy unregisters the observer with the same key.
        mkey = UUID.randomUUID().toString();
        FoxListenerManager.getInstance().registrationObserver(mkey, this);
        // With a non-null root, View.inflate attaches the layout's children to this view and
        // returns this view. The findViewById calls below therefore search the inflated children.
        View view = View.inflate(context, R.layout.fox_info_stream_container, this);

        mReRight = (RelativeLayout) findViewById(R.id.reRight);
        mTvRightTitle = (TextView) findViewById(R.id.tvRightTitle);
        mImageRight = (FoxWebImageView) findViewById(R.id.imageRight);
        mGifRight = (FoxGifView) findViewById(R.id.gifRight);
        mLinBootom = (LinearLayout) findViewById(R.id.linBootom);
        mTvBootomTitle = (TextView) findViewById(R.id.tvBootomTitle);
        mImageBottom = (FoxWebImageView) findViewById(R.id.imageBottom);
        mGifBottom = (FoxGifView) findViewById(R.id.gifBottom);
        mAdClose = (ImageView) findViewById(R.id.adClose);
        mAdIcon = (ImageView) findViewById(R.id.adIcon);

        // The listener is set on the returned root, which is this view itself, so a tap anywhere
        // on the ad reaches onClick. The close button gets its own listener in dealViewUI.
        view.setOnClickListener(this);
        // Stays hidden until dealViewUI sees spec type 1 or 2. onClick also ignores taps while the
        // view is not VISIBLE.
        setVisibility(GONE);
    }

    @Override
    public void loadAd(int adslot_id) {
        if (PatchProxy.proxy(new Object[]{new Integer(adslot_id)}, this, changeQuickRedirect, false, 662, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Clears any user id from an earlier loadAd(int, String) call, so onSuccess does not
        // append a stale userId to the landing URL.
        mAdslotId = adslot_id;
        mUserId = "";
        loadAdRequest(adslot_id, "");
    }

    @Override
    public void loadAd(int adslot_id, String userId) {
        if (PatchProxy.proxy(new Object[]{new Integer(adslot_id), userId}, this, changeQuickRedirect, false, 663, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The user id is kept in mUserId because the success callback appends it to the activity
        // URL. It is also sent as a request parameter when it is not empty.
        mAdslotId = adslot_id;
        mUserId = userId;
        loadAdRequest(adslot_id, userId);
    }

    /**
     * Only stores the slot id used for the preference written on click. It starts no request;
     * loadAd sets the same field.
     */
    public void setSlotId(int slotId) {
        mAdslotId = slotId;
    }

    /**
     * Call this before loadAd to use per-view credentials. If either value is empty at load time,
     * loadAdRequest replaces both with the global values.
     */
    public void setConfigInfo(String appKey, String appSecret) {
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    /**
     * 通过传递数据设置信息流广告
     */
    public void setData(FoxResponseBean.DataBean data) {
        // Null is ignored and keeps the current ad. A non-null ad resets the click guard but is
        // not drawn; the caller must also call dealViewUI with the same object to show it.
        if (data != null) {
            mData = data;
            is_clicked = false;
        }
    }

    /**
     * Checks credentials and slot id, builds a signed POST and handles the result asynchronously.
     * Every failure path reports onFailedToReceiveAd, but only when a listener is set; otherwise
     * it returns silently.
     */
    private void loadAdRequest(int adslot_id, String userId) {
        if (PatchProxy.proxy(new Object[]{new Integer(adslot_id), userId}, this, changeQuickRedirect, false, 664, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            FoxBaseLogger.jLog().d("FoxInfoStreamView——>loadAdRequest->start");
            // Falls back to the global credentials as a pair. Both fields are overwritten even
            // when only one of them was empty.
            if (FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                mAppKey = FoxBaseCommonUtils.getAppKey();
                mAppSecret = FoxBaseCommonUtils.getAppSecret();
            }
            // A slot id of 0 counts as unset, and so do credentials that are still empty after the
            // fallback.
            if (adslot_id == 0 || FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                if (mFoxListener != null) {
                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER, "ad_slotId or appKey or appSecret is null");
                    FoxBaseLogger.jLog().d("FoxInfoStreamView——>onFailedToReceiveAd:app_key app_secret or adslot_id not set");
                }
                return;
            }
            FoxBaseLogger.jLog().d("FoxInfoStreamView——>loadAdRequest");
            String md = FoxBaseCommonUtils.getMD();
            // Six-digit nonce. Math.random() is in [0, 1), so the expression is in [100000,
            // 1000000) before the cast. For example, 0.5 gives (0.5 × 9 + 1) × 100000 = 550000.
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            long timestamp = System.currentTimeMillis();
            // The SHA-1 input joins the secret, md, nonce and timestamp in this fixed key order.
            // The same md, nonce and timestamp values are sent as parameters below, and the secret
            // itself is not sent.
            String signature = FoxBaseCommonUtils.sha1("appSecret=" + mAppSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp);
            String imei = FoxBaseCommonUtils.getIMEI();
            PostRequest<String> stringGetRequest = OkGo.<String>post("https://engine.adserving.example/index/sdk/serving")
                    .params("adslotId", adslot_id + "")
                    .params("appKey", mAppKey + "")
                    .params("md", md + "")
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", signature + "")
                    .params("isimageUrl", "1")
                    .params("sourceType", "1")
                    .params("device_id", imei + "");
            // userId is added only when it is non-empty, so loadAd(int) requests, which pass an
            // empty string, leave it out.
            if (!FoxBaseCommonUtils.isEmpty(userId)) {
                stringGetRequest.params("userId", userId);
            }
            // Results arrive in the callback after this method has returned. The outer try/catch
            // covers only exceptions thrown while the request is being built and sent.
            stringGetRequest.execute(new StringCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onSuccess(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 671, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // A missing response or an empty body is reported as API_ERROR_DATA before any
                    // parsing is tried.
                    if (response == null || FoxBaseCommonUtils.isEmpty(response.body())) {
                        if (mFoxListener != null) {
                            mFoxListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                        }
                        return;
                    }
                    try {
                        FoxBaseLogger.jLog().d("FoxInfoStreamView——>loadAdRequest——>onSuccess:" + response.body());
                        // The parsed response is kept in mTmResponse, and its data object becomes
                        // mData, the shared state that rendering, clicks and logs all read.
                        mTmResponse = FoxGsonUtil.GsonToBean(response.body(), FoxResponseBean.class);
                        if (mTmResponse == null || mTmResponse.getData() == null) {
                            if (mFoxListener != null) {
                                mFoxListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                            }
                            return;
                        }
                        mData = mTmResponse.getData();
                        // Checks run in this order: missing data, SDK type not allowed, then an
                        // empty activity URL. Each reports its own error code and stops before
                        // anything is drawn.
                        if (!mData.isSdkType()) {
                            if (mFoxListener != null) {
                                mFoxListener.onFailedToReceiveAd(SDKErrorCode.SDK_TYPE_LIMIT, "SDK广告投放限制");
                            }
                            return;
                        }
                        // An empty activity URL is rejected here, so onClick always has a landing
                        // URL for an ad loaded through this path.
                        if (FoxBaseCommonUtils.isEmpty(mData.getActivityUrl())) {
                            if (mFoxListener != null) {
                                mFoxListener.onFailedToReceiveAd(SDKErrorCode.ACTIVITY_URL_INVALID, "活动URL为空");
                            }
                            return;
                        }
                        // Appends the user id unless the URL is a direct .apk link. For example,
                        // with mUserId "u1", "page" becomes "page?userId=u1" and "page?x=1"
                        // becomes "page?x=1&userId=u1".
                        if (!FoxBaseCommonUtils.isEmpty(mUserId) && !mData.getActivityUrl().endsWith(".apk")) {
                            if (mData.getActivityUrl().contains("?")) {
                                mData.setActivityUrl(mData.getActivityUrl() + "&userId=" + mUserId);
                            } else {
                                mData.setActivityUrl(mData.getActivityUrl() + "?userId=" + mUserId);
                            }
                        }
                        // A new ad starts with the click guard cleared, so its first click is
                        // logged again.
                        is_clicked = false;
                        // onReceiveAd fires before dealViewUI, so the listener hears about the ad
                        // before it is laid out. The exposure callback follows later, when the
                        // image finishes loading.
                        if (mFoxListener != null) {
                            mFoxListener.onReceiveAd();
                        }
                        dealViewUI(mData);
                    } catch (Exception e) {
                        // Parsing or rendering exceptions inside the callback are turned into an
                        // OTHER failure carrying the exception message.
                        if (mFoxListener != null) {
                            mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER, e.getMessage());
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 672, new Class[]{Response.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    super.onError(response);
                    // The HTTP status code and the raw body are passed on to the listener as the
                    // failure code and message.
                    FoxBaseLogger.jLog().d("FoxInfoStreamView——>loadAdRequest——>onError:" + (response != null ? response.getException() : ""));
                    if (mFoxListener != null) {
                        mFoxListener.onFailedToReceiveAd(response.code(), response.body());
                    }

                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while preparing or sending the request and reports them as
            // OTHER with the exception message.
            FoxBaseLogger.jLog().d("FoxInfoStreamView——>loadAdRequest——>onException:" + (e != null ? e.getCause() : ""));
            if (mFoxListener != null) {
                mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER, e.getMessage());
            }
        }

    }

    /**
     * The parameter shadows the field mData. The layout is built from the argument, but doResponse
     * and postDownload read the field, so callers pass the same object that mData holds, as
     * onSuccess does. A null argument leaves the view unchanged.
     */
    public void dealViewUI(FoxResponseBean.DataBean mData) {
        if (PatchProxy.proxy(new Object[]{mData}, this, changeQuickRedirect, false, 665, new Class[]{FoxResponseBean.DataBean.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (mData == null) {
                return;
            }
            // Spec type 1 shows the right-side layout and type 2 shows the bottom layout. Any
            // other value hides the whole view, but the close button and icon are still set up
            // after the switch.
            switch (mData.getSpecType()) {
                default:
                    setVisibility(GONE);
                    break;
                // The render log doResponse(0) is sent once for each call that reaches a supported
                // layout, before any image loads.
                case 1://有图文
                    doResponse(0);
                    if (mReRight != null) {
                        mReRight.setVisibility(VISIBLE);
                    }
                    if (mLinBootom != null) {
                        mLinBootom.setVisibility(GONE);
                    }
                    setVisibility(VISIBLE);
                    // An empty title leaves the previous text in place here. The bottom layout
                    // hides its title view instead.
                    if (mTvRightTitle != null && !FoxBaseCommonUtils.isEmpty(mData.getExtTitle())) {
                        mTvRightTitle.setText(mData.getExtTitle());
                    }
                    // With no image URLs the layout stays visible with only its title, and no
                    // exposure or load-failure callback is ever fired.
                    if (mData.getImageUrlList() == null || mData.getImageUrlList().size() == 0) break;
                    // Only the first URL is used. Its ending decides the loader: "x.gif" goes to
                    // the GIF view, and any other ending goes to the web image view, with the
                    // other view hidden.
                    if (mData.getImageUrlList().get(0).endsWith(".gif")) {
                        if (mImageRight != null) {
                            mImageRight.setVisibility(GONE);
                        }
                        if (mGifRight != null) {
                            mGifRight.setVisibility(VISIBLE);
                            mGifRight.setGifUrl(FoxStringUtil.appandUrl(mData.getImageUrlList().get(0)));
                            // Exposure is reported when the image load finishes, not when the view
                            // becomes visible. A failed load reports onLoadFailed.
                            mGifRight.setLoadCallback(new FoxImageLoaderCalback() {
                                public static ChangeQuickRedirect changeQuickRedirect;

                                @Override
                                public void finish() {
                                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 673, new Class[0], Void.TYPE).isSupported) {
                                        return;
                                    }
                                    if (mFoxListener != null) {
                                        mFoxListener.onAdExposure();
                                    }
                                }

                                @Override
                                public void failed() {
                                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 674, new Class[0], Void.TYPE).isSupported) {
                                        return;
                                    }
                                    if (mFoxListener != null) {
                                        mFoxListener.onLoadFailed();
                                    }
                                }
                            });
                        }
                    } else {
                        if (mGifRight != null) {
                            mGifRight.setVisibility(GONE);
                        }
                        if (mImageRight != null) {
                            mImageRight.setVisibility(VISIBLE);
                            mImageRight.setBackgroundDrawable(null);
                            // The URL passes through appandUrl before loading. The drawable
                            // resource is passed to the loader along with it, and the background
                            // was cleared on the line above.
                            mImageRight.setImageUrl(FoxStringUtil.appandUrl(mData.getImageUrlList().get(0)), R.drawable.default_image_background);
                            mImageRight.setLoadCallback(new FoxImageLoaderCalback() {
                                public static ChangeQuickRedirect changeQuickRedirect;

                                @Override
                                public void finish() {
                                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 675, new Class[0], Void.TYPE).isSupported) {
                                        return;
                                    }
                                    if (mFoxListener != null) {
                                        mFoxListener.onAdExposure();
                                    }
                                }

                                @Override
                                public void failed() {
                                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 676, new Class[0], Void.TYPE).isSupported) {
                                        return;
                                    }
                                    if (mFoxListener != null) {
                                        mFoxListener.onLoadFailed();
                                    }
                                }
                            });
                        }
                    }
                    break;
                // The bottom layout mirrors case 1 with the bottom views. The right-side container
                // is hidden so only one layout shows.
                case 2://大图
                    doResponse(0);
                    if (mReRight != null) {
                        mReRight.setVisibility(GONE);
                    }
                    if (mLinBootom != null) {
                        mLinBootom.setVisibility(VISIBLE);
                    }
                    setVisibility(VISIBLE);
                    // Unlike case 1, an empty title hides the title view, so no old text is left
                    // showing.
                    if (mTvBootomTitle != null) {
                        if (!FoxBaseCommonUtils.isEmpty(mData.getExtTitle())) {
                            mTvBootomTitle.setVisibility(VISIBLE);
                            mTvBootomTitle.setText(mData.getExtTitle());
                        } else {
                            mTvBootomTitle.setVisibility(GONE);
                        }
                    }
                    if (mData.getImageUrlList() == null || mData.getImageUrlList().size() == 0)
                        break;
                    // Uses the same GIF-or-static choice and the same exposure and failure
                    // callbacks as the right-side layout, based on the first URL's ending.
                    if (mData.getImageUrlList().get(0).endsWith(".gif")) {
                        if (mImageBottom != null) {
                            mImageBottom.setVisibility(GONE);
                        }
                        if (mGifBottom != null) {
                            mGifBottom.setBackgroundDrawable(null);
                            mGifBottom.setVisibility(VISIBLE);
                            mGifBottom.setGifUrl(FoxStringUtil.appandUrl(mData.getImageUrlList().get(0)));
                            mGifBottom.setLoadCallback(new FoxImageLoaderCalback() {
                                public static ChangeQuickRedirect changeQuickRedirect;

                                @Override
                                public void finish() {
                                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 677, new Class[0], Void.TYPE).isSupported) {
                                        return;
                                    }
                                    if (mFoxListener != null) {
                                        mFoxListener.onAdExposure();
                                    }
                                }

                                @Override
                                public void failed() {
                                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 678, new Class[0], Void.TYPE).isSupported) {
                                        return;
                                    }
                                    if (mFoxListener != null) {
                                        mFoxListener.onLoadFailed();
                                    }
                                }
                            });
                        }
                    } else {
                        if (mGifBottom != null) {
                            mGifBottom.setVisibility(GONE);
                        }
                        if (mImageBottom != null) {
                            mImageBottom.setBackgroundDrawable(null);
                            mImageBottom.setVisibility(VISIBLE);
                            mImageBottom.setImageUrl(FoxStringUtil.appandUrl(mData.getImageUrlList().get(0)), R.drawable.default_image_background);
                            mImageBottom.setLoadCallback(new FoxImageLoaderCalback() {
                                public static ChangeQuickRedirect changeQuickRedirect;

                                @Override
                                public void finish() {
                                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 679, new Class[0], Void.TYPE).isSupported) {
                                        return;
                                    }
                                    if (mFoxListener != null) {
                                        mFoxListener.onAdExposure();
                                    }
                                }

                                @Override
                                public void failed() {
                                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 680, new Class[0], Void.TYPE).isSupported) {
                                        return;
                                    }
                                    if (mFoxListener != null) {
                                        mFoxListener.onLoadFailed();
                                    }
                                }
                            });
                        }
                    }
                    break;
            }
            // The close button and icon follow the ad's flags. They are re-evaluated on every
            // render because the views are reused from one ad to the next.
            if (mAdClose != null) {
                if (mData != null && mData.isVisibleOfCloseButton()) {
                    mAdClose.setVisibility(VISIBLE);
                } else {
                    mAdClose.setVisibility(GONE);
                }
            }

            if (mAdIcon != null) {
                if (mData != null && mData.isVisibleOfIcon()) {
                    mAdIcon.setVisibility(VISIBLE);
                } else {
                    mAdIcon.setVisibility(GONE);
                }
            }
            // The close button only hides this view. It sends no listener event and does not
            // release resources; that is left to destroy.
            mAdClose.setOnClickListener(new OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View view) {
                    if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 681, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    setVisibility(GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Unregisters the observer key from initView and cancels pending loads on both web image
     * views. After it runs, the image view fields are null and the children are removed, so this
     * instance should not be reused.
     */
    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 666, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            FoxBaseLogger.jLog().d("FoxInfoStreamView——>destroy");
            FoxListenerManager.getInstance().unregistrationObserver(mkey, this);
            if (mImageRight != null) {
                // stopCurrentFuture(true) cancels any image load still running, so a finishing
                // load no longer calls back into this view.
                mImageRight.stopCurrentFuture(true);
                mImageRight = null;
            }
            if (mImageBottom != null) {
                mImageBottom.stopCurrentFuture(true);
                mImageBottom = null;
            }
            // Removes the inflated children. dealViewUI null-checks most views, but the view no
            // longer shows anything after this.
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The listener may be set or replaced at any time. Each callback site reads the field when it
     * fires, so a null listener just drops events.
     */
    @Override
    public void setAdListener(FoxListener listener) {
        this.mFoxListener = listener;
    }

    /**
     * Taps count only when an ad is loaded and the view is VISIBLE, so a closed or unsupported ad
     * ignores clicks. onAdClick fires on every accepted tap, but the click log is sent only on the
     * first.
     */
    @Override
    public void onClick(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 667, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (mData != null && getVisibility() == VISIBLE) {
                if (mFoxListener != null) {
                    mFoxListener.onAdClick();
                }
                if (!FoxBaseCommonUtils.isEmpty(mkey)) {
                    // Saves the current slot id under this view's key before the landing page
                    // opens, so code that has only the key can look up the slot.
                    FoxBaseSPUtils.getInstance().setString(mkey, mAdslotId + "");
                }
                FoxBaseLogger.jLog().d("FoxInfoStreamView——>onAdClick" + mData.getActivityUrl());
                if (!FoxBaseCommonUtils.isEmpty(mData.getActivityUrl())) {
                    // The download path needs the ad's download flag and a host Activity that is
                    // not finishing. Otherwise the landing page always opens in FoxActivity under
                    // this view's key.
                    if (mData.getDownloadAd() && (mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
                        // Download URLs containing ".apk" go straight to the download helper with
                        // this Activity and the ad. Other URLs on the download path still open the
                        // page.
                        if (mData.getActivityUrl().contains(".apk")) {
                            FoxCommonUtils.dealCommonDowdload((Activity) mContext, mData.getActivityUrl(), 1, "", mData);
                        } else {
                            FoxActivity.starActivity(getContext(), mkey, FoxStringUtil.appandUrl(mData.getActivityUrl()), 5);
                        }
                    } else {
                        FoxActivity.starActivity(getContext(), mkey, FoxStringUtil.appandUrl(mData.getActivityUrl()), 5);
                    }
                }
                // The click log is sent after navigation and only once per ad, until a new load,
                // setData or setIs_clicked(false) clears the guard.
                if (!is_clicked) {
                    doResponse(1);
                    is_clicked = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Observer callback from FoxListenerManager for this view's key. Only events whose name
     * contains "key_ad_clos" are handled, and msg is cast to String and passed to
     * onAdActivityClose.
     */
    @Override
    public void update(String event, Object msg) {
        if (PatchProxy.proxy(new Object[]{event, msg}, this, changeQuickRedirect, false, 668, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            // A message that is not a String fails the cast. The exception is caught below and the
            // event is dropped without reaching the listener.
            if (!FoxBaseCommonUtils.isEmpty(event) && event.contains("key_ad_clos") && mFoxListener != null) {
                FoxBaseLogger.jLog().d("FoxInfoStreamView——>onAdActivityClose:" + (String) msg);
                mFoxListener.onAdActivityClose((String) msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hosts add the returned view to their own layout; the ad view is this layout itself.
     */
    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /**
     * Sends a tracking log for the current field mData with slotAccessType "0". Render calls use
     * logType 0 and the first click uses 1. The same logType is forwarded as the operate type of
     * the download log, so other values send only the tracking log.
     */
    private void doResponse(int logType) {
        if (PatchProxy.proxy(new Object[]{new Integer(logType)}, this, changeQuickRedirect, false, 669, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("slotAccessType", "0");
        FoxViewMaidianUtils.doResponse(logType, mData, params);
        if (logType == 0) {
            postDownload("AppId.66.101.6", 0);
        } else if (logType == 1) {
            postDownload("AppId.66.101.6", 1);
        }
    }

    //([{"operateType":"0","dpm":"AppId.66.101.6"}])行为日志
    private void postDownload(String dpm, int operateType) {
        if (PatchProxy.proxy(new Object[]{dpm, new Integer(operateType)}, this, changeQuickRedirect, false, 670, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The download log is sent only for download ads whose activity URL ends in ".apk". Other
        // ads send nothing here.
        if (mData != null && mData.getDownloadAd() && mData.getActivityUrl().endsWith(".apk")) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("dpm", dpm);
            // The map holds the dpm tag, a fixed download scene of "1", the landing URL and the
            // operate type. It is uploaded together with the ad's own log data.
            hashMap.put("apk_down_scenes", String.valueOf(1));
            hashMap.put("promote_url", mData.getActivityUrl());
            hashMap.put("operateType", String.valueOf(operateType));
            FoxViewMaidianUtils.logUpload(TYPE, hashMap, mData.getSdkDsmLogRsp());
        }
    }


}
