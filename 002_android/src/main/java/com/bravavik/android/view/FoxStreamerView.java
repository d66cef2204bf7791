/*
 * Shows one banner ad inside a RelativeLayout. loadAd posts a signed request to the ad server and
 * parses the reply into a FoxResponseBean. The ad's image URL then goes to the GIF view or to the
 * web image view, chosen by a .gif suffix. The view is GONE after initView until a reply carries
 * an image URL; when an image loads, the loader callbacks report receipt and exposure to the
 * FoxListener and send a statistics event. Clicks open FoxActivity with the ad's activity URL, and
 * a random key registered with FoxListenerManager lets update relay the ad page's close event
 * until destroy unregisters it.
 */
package com.bravavik.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravavik.android.view.base.FoxSize;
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
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseDensityUtils;
import com.bravavik.tm.base.util.FoxBaseLogger;
import com.bravavik.tm.base.util.FoxBaseSPUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.UUID;

/**
 * Implements FoxViewControll for the load, listener and destroy calls, OnClickListener for taps on
 * the ad image, and FoxListenerObserver so FoxListenerManager can deliver events to update.
 */
public class FoxStreamerView extends RelativeLayout implements FoxViewControll, View.OnClickListener,FoxListenerObserver {
    /**
     * Every method below first calls PatchProxy.proxy with this field and its own numeric id; when
     * the result reports isSupported, the method returns at once and its body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "FoxStreamerView";

    /**
     * Web image view for non-GIF creatives; it is set to null in destroy, and the load callback
     * checks it for null before showing the banner.
     */
    private FoxWebImageView mImageView;
    private FoxGifView mGifView;
    private ImageView mCloseView;
    private ImageView mAdView;
    /**
     * Width-to-height ratio of the ad slot, used by both initView and onMeasure to derive the
     * height from a width; it must be set before initView runs.
     */
    private FoxSize mFoxSize;
    private FoxListener mFoxListener;
    /**
     * Application context rather than the caller's context; it is used only for dp-to-pixel
     * conversion of the close button padding and icon margins.
     */
    private Context mContext;
    private String mAppKey, mAppSecret;
    private int mAdslotId;
    private String mUserId;
    /**
     * Whole parsed reply; the load callbacks only report receipt and exposure once this is
     * non-null, so a finished load before any reply stays silent.
     */
    private FoxResponseBean mTmResponse;
    /**
     * The ad currently shown; onClick ignores taps while it is null, and its activity URL may
     * carry an appended userId.
     */
    private FoxResponseBean.DataBean data;
    /**
     * Reset to false after each successful parse, so the click statistic is sent at most once for
     * each loaded ad.
     */
    private boolean is_clicked = false;//广告点击标识
    /**
     * Random UUID created in initView; it is the key used to register with FoxListenerManager, the
     * preference key written on click, and the key passed to FoxActivity.
     */
    private String mkey;

    public FoxStreamerView(Context context, FoxSize foxSize) {
        super(context);
        // Stores the application context, while initView receives the caller's context for
        // creating child views and reading the window metrics.
        this.mContext = context.getApplicationContext();
        // mFoxSize must be assigned before initView, which divides by its width to size the
        // children.
        this.mFoxSize = foxSize;
        initView(context);
    }

    public FoxStreamerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoxStreamerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context.getApplicationContext();
        // initAttributes runs first because it sets mFoxSize from XML, which initView then needs.
        initAttributes(context, attrs, defStyleAttr);
        initView(context);
    }

    //按广告尺寸比例测量view的高度
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this, changeQuickRedirect, false, 744, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Keeps the given width and forces an exact height in the slot's ratio, e.g. width 1080
        // with a 640x100 size gives 1080*100/640 = 168 pixels.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float height = width * mFoxSize.getHeight()/mFoxSize.getWidth();
        int heightSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void loadAd(int adslot_id) {
        if (PatchProxy.proxy(new Object[]{new Integer(adslot_id)}, this, changeQuickRedirect, false, 745, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Stores the slot id without a user id, so a later reply appends no userId to the activity
        // URL.
        this.mAdslotId = adslot_id;
        this.mUserId = "";
        loadAdRequest(adslot_id, "");
    }

    @Override
    public void loadAd(int adslot_id, String userId) {
        if (PatchProxy.proxy(new Object[]{new Integer(adslot_id), userId}, this, changeQuickRedirect, false, 746, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.mAdslotId = adslot_id;
        // mUserId is kept because the success callback reads this field, not the argument, when it
        // appends userId to the activity URL.
        this.mUserId = userId;
        loadAdRequest(adslot_id, userId);
    }

    /**
     * Optional per-view credentials; loadAdRequest falls back to the global ones from
     * FoxBaseCommonUtils when either value is empty.
     */
    public void setConfigInfo(String app_key, String app_secret) {
        this.mAppKey = app_key;
        this.mAppSecret = app_secret;
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 747, new Class[0], Void.TYPE).isSupported) {
            return;
        }
       try{
           FoxBaseLogger.jLog().d(TAG+"——>destroy");
           // Unregisters with the same key used in initView, so update stops receiving close
           // events for this view.
           FoxListenerManager.getInstance().unregistrationObserver(mkey,this);
           if (mImageView != null) {
               // Stops any image load still running before the field is cleared, and
               // removeAllViews then detaches every child.
               mImageView.stopCurrentFuture(true);
               mImageView = null;
           }
           removeAllViews();
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    @Override
    public void setAdListener(FoxListener foxListener) {
        this.mFoxListener = foxListener;
    }



    @Override
    public void onClick(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 748, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        try{
            // Taps count only once an ad has been parsed and the banner is shown; a banner hidden
            // with the close button ignores them.
            if (data != null && getVisibility() ==VISIBLE) {
                if (mFoxListener != null) {
                    mFoxListener.onAdClick();
                }
                if(!FoxBaseCommonUtils.isEmpty(mkey)){
                    // Saves the slot id as a string under this view's key, e.g. slot 123 is stored
                    // as "123".
                    FoxBaseSPUtils.getInstance().setString(mkey,mAdslotId+"");
                }
                FoxBaseLogger.jLog().d(TAG+"——>onAdClick"+data.getActivityUrl());
                // Opens the ad page with this view's key, the activity URL passed through
                // FoxStringUtil.appandUrl, and type 4.
                FoxActivity.starActivity(getContext(),mkey, FoxStringUtil.appandUrl(data.getActivityUrl()), 4);

                // The page opens on every tap, but the click statistic is sent only on the first
                // tap after each successful load.
                if (!is_clicked) {
                    doResponse(1);
                    is_clicked = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //接收广告页关闭回调
    @Override
    public void update(String type, Object o) {
        if (PatchProxy.proxy(new Object[]{type, o}, this, changeQuickRedirect, false, 749, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        try{
            if(!FoxBaseCommonUtils.isEmpty(type)){
                // Matches any event type containing "key_ad_clos" and passes the payload to
                // onAdActivityClose, cast to String; any other type is ignored.
                if(type.contains("key_ad_clos")){
                    if(mFoxListener != null){
                        FoxBaseLogger.jLog().d(TAG+"——>onAdActivityClose:" + (String) o);
                        mFoxListener.onAdActivityClose((String) o);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 请求广告。
     *
     * @param adslot_id 广告位ID
     */
    private void loadAdRequest(final int adslot_id,String userId) {
        if (PatchProxy.proxy(new Object[]{new Integer(adslot_id),userId}, this, changeQuickRedirect, false, 750, new Class[]{Integer.TYPE,String.class}, Void.TYPE).isSupported) {
            return;
        }
        try{
            FoxBaseLogger.jLog().d(TAG+"——>loadAdRequest->start");
            // Credentials from setConfigInfo are replaced by the global pair when either of them
            // is empty.
            if (FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                mAppKey = FoxBaseCommonUtils.getAppKey();
                mAppSecret = FoxBaseCommonUtils.getAppSecret();
            }
            // A slot id of 0 or still-missing credentials end the load with an OTHER error and no
            // network request.
            if (adslot_id == 0 || FoxBaseCommonUtils.isEmpty(mAppKey) || FoxBaseCommonUtils.isEmpty(mAppSecret)) {
                if (mFoxListener != null) {
                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER, "广告id or appKey or appSecret is empty!");
                    FoxBaseLogger.jLog().d(TAG+"——>onFailedToReceiveAd:app_key app_secret or adslot_id not set");
                }
                return;
            }
            FoxBaseLogger.jLog().d(TAG+"——>loadAdRequest");
            String md = FoxBaseCommonUtils.getMD();
            // Math.random is in [0, 1), so (r*9+1) is in [1, 10) and the nonce runs from 100000 to
            // 999999, always six digits.
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            long timestamp = System.currentTimeMillis();
            // Builds the signed string from the secret, md, nonce and timestamp in this fixed
            // order and hashes it with FoxBaseCommonUtils.sha1; only the hash is sent, never the
            // secret itself.
            String signature = FoxBaseCommonUtils.sha1("appSecret=" + mAppSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp);
            String imei = FoxBaseCommonUtils.getIMEI();

            PostRequest<String> stringGetRequest = OkGo.<String>post("https://engine.adserver.example/index/sdk/serving");
                    // Sends the slot, app key, md, timestamp, nonce and signature, two fixed flags
                    // set to "1", and the device id from getIMEI.
                    stringGetRequest.params("adslotId", adslot_id + "")
                    .params("appKey", mAppKey + "")
                    .params("md", md + "")
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", signature + "")
                    .params("isimageUrl", "1")
                    .params("sourceType", "1")
                    .params("device_id", imei + "");
            // userId is added as a parameter only when it is non-empty, matching the empty string
            // passed by the one-argument loadAd.
            if (!FoxBaseCommonUtils.isEmpty(userId)) {
                stringGetRequest.params("userId",userId);
            }
            stringGetRequest.execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 754, new Class[]{Response.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            // Each failed check below reports one error code through
                            // onFailedToReceiveAd and returns, so at most one failure is reported
                            // for each reply.
                            if (response != null && !FoxBaseCommonUtils.isEmpty(response.body())) {
                                try {
                                    FoxBaseLogger.jLog().d(TAG+"——>loadAdRequest——>onSuccess:" + response.body());
                                    mTmResponse = FoxGsonUtil.GsonToBean(response.body(), FoxResponseBean.class);
                                    if(mTmResponse == null){
                                        if (mFoxListener != null) {
                                            mFoxListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                                        }
                                        return;
                                    }
                                    // Replaces the previous ad; the click handler and the
                                    // statistics calls read this field from now on.
                                    data = mTmResponse.getData();
                                    //没有sdk广告类型提出提示
                                    if(!data.isSdkType()){
                                        if (mFoxListener != null) {
                                            mFoxListener.onFailedToReceiveAd(SDKErrorCode.SDK_TYPE_LIMIT, "SDK广告投放限制");
                                        }
                                        return;
                                    }
                                    //点击连接为空
                                    if(FoxBaseCommonUtils.isEmpty(data.getActivityUrl())){
                                        if (mFoxListener != null) {
                                            mFoxListener.onFailedToReceiveAd(SDKErrorCode.ACTIVITY_URL_INVALID, "活动URL为空");
                                        }
                                        return;
                                    }
                                    //传入userid不为空
                                    if(!FoxBaseCommonUtils.isEmpty(mUserId)){
                                        // Picks the separator from the existing URL, e.g. "a?x=1"
                                        // becomes "a?x=1&userId=u" while "a" becomes "a?userId=u".
                                        if(data.getActivityUrl().contains("?")){
                                            data.setActivityUrl(data.getActivityUrl()+"&userId="+mUserId);
                                        }else{
                                            data.setActivityUrl(data.getActivityUrl()+"?userId="+mUserId);
                                        }
                                    }
                                    // A new ad can be counted as clicked again.
                                    is_clicked = false;
                                    //初始化广告图
                                    if (!TextUtils.isEmpty(data.getImageUrl())) {
                                        // The banner is shown before the image arrives; the loader
                                        // callbacks report receipt only after the load finishes.
                                        setVisibility(VISIBLE);
                                        // The suffix test is case sensitive, so only URLs ending
                                        // in lower-case ".gif" use the GIF view; the other view is
                                        // hidden so only one creative shows.
                                        if (data.getImageUrl().endsWith(".gif")) {
                                            if (mImageView != null) {
                                                mImageView.setVisibility(GONE);
                                            }
                                            if (mGifView != null) {
                                                mGifView.setVisibility(VISIBLE);
                                                mGifView.setGifUrl(FoxStringUtil.appandUrl(data.getImageUrl()));
                                            }
                                        } else {
                                            if (mGifView != null) {
                                                mGifView.setVisibility(GONE);
                                            }
                                            if (mImageView != null) {
                                                mImageView.setVisibility(VISIBLE);
                                                // The default background drawable is passed as the
                                                // placeholder for the web image.
                                                mImageView.setImageUrl(FoxStringUtil.appandUrl(data.getImageUrl()), R.drawable.default_image_background);
                                            }
                                        }
                                    } else {
                                        // An empty image URL is reported as IMAGE_URL_INVALID, but
                                        // the close button and ad icon visibility below are still
                                        // updated from the reply.
                                        if(mFoxListener != null){
                                            mFoxListener.onFailedToReceiveAd(SDKErrorCode.IMAGE_URL_INVALID, "素材URL为空");
                                        }
                                    }
                                    if (mCloseView != null) {
                                        // The close button and the ad icon each follow a flag from
                                        // the reply and are hidden when the flag is false.
                                        if (data != null && data.isVisibleOfCloseButton()) {
                                            mCloseView.setVisibility(VISIBLE);
                                        } else {
                                            mCloseView.setVisibility(GONE);
                                        }
                                    }
                                    if (mAdView != null) {
                                        if (data != null && data.isVisibleOfIcon()) {
                                            mAdView.setVisibility(VISIBLE);
                                        } else {
                                            mAdView.setVisibility(GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                    if (mFoxListener != null) {
                                        mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER, e.getMessage());
                                    }
                                }
                            } else {
                                // A null response or empty body is reported as API_ERROR_DATA.
                                if (mFoxListener != null) {
                                    mFoxListener.onFailedToReceiveAd(SDKErrorCode.API_ERROR_DATA, "接口返回数据有误");
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 755, new Class[]{Response.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            super.onError(response);
                            FoxBaseLogger.jLog().d(TAG+"——>loadAdRequest——>onError:"+(response != null? response.getException():""));
                            if (mFoxListener != null) {
                                // Passes the HTTP status code and body to the listener as the
                                // error code and message.
                                mFoxListener.onFailedToReceiveAd(response.code(), response.body());
                            }
                        }
                    }

                    );
        }catch (Exception e){
            FoxBaseLogger.jLog().d(TAG+"——>loadAdRequest——>onException:"+(e != null? e.getCause():""));
            if(mFoxListener != null){
                mFoxListener.onFailedToReceiveAd(SDKErrorCode.OTHER,e.getMessage());
            }
        }

    }

    /**
     * 初始化方法。
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (PatchProxy.proxy(new Object[]{context, attrs, new Integer(defStyle)}, this, changeQuickRedirect, false, 751, new Class[]{Context.class, AttributeSet.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        try{
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FoxStreamerView, defStyle, 0);
            if (typedArray != null) {
                // Attribute index 1 chooses a preset size: 0 gives TMBr, 1 (the default when
                // unset) gives LANDER_TMBr, and any other value falls back to TMBr.
                int tmSize = typedArray.getInt(1, 1);
                switch (tmSize) {
                    case 0:
                        this.mFoxSize = FoxSize.TMBr;
                        break;
                    case 1:
                        this.mFoxSize = FoxSize.LANDER_TMBr;
                        break;
                    default:
                        this.mFoxSize = FoxSize.TMBr;
                        break;
                }

                // Index 2 holds the width and index 0 the height, both defaulting to 0.
                int tmSizeWidth = typedArray.getInt(2, 0);
                int tmSizeHeight = typedArray.getInt(0, 0);

                // A custom size replaces the preset only when both values are positive, e.g. 600
                // and 150 give a FoxSize named "600x150_mb".
                if (tmSizeWidth > 0 && tmSizeHeight > 0) {
                    this.mFoxSize = new FoxSize(tmSizeWidth, tmSizeHeight, tmSizeWidth + "x" + tmSizeHeight + "_mb");
                }
                typedArray.recycle();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 初始化方法。
     */
    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 752, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Children are built only when the layout has none, so a second call cannot add a second
        // set or register a second key; the final setVisibility still runs each time.
        if (getChildCount() == 0) {
            mkey = UUID.randomUUID().toString();
            FoxListenerManager.getInstance().registrationObserver(mkey,this);
            this.mImageView = new FoxWebImageView(context);
            this.mCloseView = new ImageView(context);
            this.mAdView = new ImageView(context);
            this.mGifView = new FoxGifView(context);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // 按广告尺寸比例计算高度
            DisplayMetrics metric = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metric);
            // Height follows the slot ratio at full screen width, e.g. a 1080-pixel wide screen
            // and a 640x100 size give 1080*100/640 = 168 pixels.
            int height = metric.widthPixels * mFoxSize.getHeight() / mFoxSize.getWidth();
            setLayoutParams(new RelativeLayout.LayoutParams(metric.widthPixels, height));
            // The static image gets the computed height, while the GIF view fills the parent; the
            // GIF view starts hidden until a GIF URL arrives.
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            addView(mImageView, lp1);
            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mGifView, lp4);
            mGifView.setVisibility(GONE);
            // 关闭按钮
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            addView(mCloseView, lp2);
            int margin = FoxBaseDensityUtils.dp2px(mContext, 5f);
            mCloseView.setPadding(margin, margin, margin, margin);
            mCloseView.setImageResource(R.drawable.fox_close);
            // 广告ICON
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            margin = FoxBaseDensityUtils.dp2px(mContext, 5f);
            lp3.bottomMargin = margin;
            lp3.leftMargin = margin;
            addView(mAdView, lp3);
            mAdView.setImageResource(R.drawable.fox_ad_icon);
            //事件
            mImageView.setOnClickListener(this);
            mGifView.setOnClickListener(this);
            mCloseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 756, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    if (mFoxListener != null) {
                        mFoxListener.onCloseClick();
                        FoxBaseLogger.jLog().d(TAG+"——>onCloseClick");
                    }
                    // Closing hides the whole banner; onClick then ignores taps until a new reply
                    // sets it visible again.
                    setVisibility(GONE);
                }
            });
            mImageView.setLoadCallback(new FoxImageLoaderCalback() {
                @Override
                public void finish() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 757, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // After destroy mImageView is null, so a load that finishes afterwards does
                    // not show the banner again.
                    if (mImageView != null) {
                        setVisibility(VISIBLE);
                    }
                    if (mTmResponse != null) {
                        // Sends the exposure statistic (type 0) and then reports both receipt and
                        // exposure to the listener, but only after a reply has been parsed.
                        doResponse(0);
                        if (mFoxListener != null) {
                            mFoxListener.onReceiveAd();
                            mFoxListener.onAdExposure();
                            FoxBaseLogger.jLog().d(TAG+"——>onReceiveAd");
                            FoxBaseLogger.jLog().d(TAG+"——>onAdExposure");
                        }
                    }
                }

                @Override
                public void failed() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 758, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    if (mFoxListener != null) {
                        mFoxListener.onLoadFailed();
                        FoxBaseLogger.jLog().d(TAG+"——>onLoadFailed");
                    }
                }
            });
            // The GIF view's callbacks mirror the image view's, so both creative types report
            // receipt, exposure and failure the same way.
            mGifView.setLoadCallback(new FoxImageLoaderCalback() {
                @Override
                public void finish() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 759, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    if (mGifView != null) {
                        setVisibility(VISIBLE);
                    }
                    if (mTmResponse != null) {
                        doResponse(0);
                        if (mFoxListener != null) {
                            mFoxListener.onReceiveAd();
                            mFoxListener.onAdExposure();
                            FoxBaseLogger.jLog().d(TAG+"——>onReceiveAd");
                            FoxBaseLogger.jLog().d(TAG+"——>onAdExposure");
                        }
                    }
                }

                @Override
                public void failed() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 760, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    if (mFoxListener != null) {
                        mFoxListener.onLoadFailed();
                        FoxBaseLogger.jLog().d(TAG+"——>onLoadFailed");
                    }
                }
            });
        }
        // The banner starts hidden and is shown only when a reply carries an image URL or a loader
        // finishes.
        setVisibility(GONE);
    }

    /**
     * 统计埋点
     */
    private void doResponse(int mType) {
        if (PatchProxy.proxy(new Object[]{new Integer(mType)}, this, changeQuickRedirect, false, 753, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Each statistics call sends the current ad with slotAccessType "0"; the caller passes 0
        // for a finished image load and 1 for a click.
        ArrayMap<String,String> mMap = new ArrayMap<>();
        mMap.put("slotAccessType", "0");
        FoxViewMaidianUtils.doResponse(mType,data,mMap);
    }

}
