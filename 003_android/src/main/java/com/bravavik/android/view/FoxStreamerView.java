/*
 * Shows a banner ad in a view group holding a full-width image, a close button and a small ad
 * icon, sized to the aspect ratio of a FoxSize. loadAd or loadCustomImage stores the request
 * settings and calls requestAd, which hides the view and asks for ad data. onAdDataReceived then
 * fills the image, and the image loader's finish callback makes the view visible and reports an
 * exposure. Clicks open FoxActivity with observerKey, the same key under which this view is
 * registered in CallbackRegistry. update relays events that arrive on that key to the listener
 * until destroy unregisters it.
 */
package com.bravavik.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravavik.android.R;
import com.bravavik.android.base.FoxBaseSdk;
import com.bravavik.android.base.config.FoxSDKError;
import com.bravavik.android.base.config.FoxSDKType;
import com.bravavik.android.base.util.DensityUtils;
import com.bravavik.android.base.util.DeviceInfoUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.ViewAnimUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.bravavik.android.view.base.AdBase;
import com.bravavik.android.view.base.FoxSize;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.bean.MessageData;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.BrowserUrlUtils;
import com.bravavik.android.view.util.CallbackRegistry;
import com.bravavik.android.view.util.FoxEventObserver;
import com.bravavik.android.view.util.UrlUtils;
import com.bravavik.android.view.util.ViewReportUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 横幅广告view
 */
public class FoxStreamerView extends AdBase implements View.OnClickListener, FoxEventObserver {

    /**
     * Application context, used only for the dp-to-pixel conversions in initViews.
     */
    private Context appContext;

    //展示整张大图的view
    private FoxImageView adImageView;
    //关闭按钮
    private ImageView closeButton;
    //广告小icon标签
    private ImageView adIconView;

    //广告信息
    private FoxResponseBean.DataBean adData;
    //广告位id
    private int adSlotId;
    //用户id
    private String userId;

    //广告尺寸
    private FoxSize foxSize;
    //消息监听key
    private String observerKey;
    /**
     * Set by update when a key containing key_activity_example arrives and read by sendMessage. It
     * is held weakly so this view does not keep that FoxActivity alive.
     */
    private WeakReference<FoxActivity> activityRef;
    //当前广告点击状态，仅统计一次点击上报
    private boolean clicked = false;

    /**
     * foxSize must be set before initViews, which divides by its width to compute the layout
     * height.
     */
    public FoxStreamerView(Context context, FoxSize size) {
        super(context);
        this.appContext = context.getApplicationContext();
        this.foxSize = size;
        initViews(context);
    }

    public FoxStreamerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When the view is inflated, initAttributes fills foxSize from XML before initViews needs it.
     */
    public FoxStreamerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.appContext = context.getApplicationContext();
        initAttributes(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Forwards a message to the FoxActivity last announced through update. It does nothing until
     * that has happened, and any exception is reported to CrashHandler instead of being thrown.
     */
    public void sendMessage(int type, String msg) {
        try {
            if (activityRef != null) {
                activityRef.get().sendMessage(type, msg);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the measured width by the ad's aspect ratio, whatever height the parent
        // offered. For a 600x100 size and a 1080-pixel width, the height is 1080*100/600 = 180.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = (int) (viewWidth * foxSize.getHeight() / foxSize.getWidth());
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * customImageFlag is reset to true so that an earlier loadCustomImage call does not carry over
     * into a plain ad request.
     */
    public void loadAd(int slotId) {
        adSlotId = slotId;
        customImageFlag = true;
        requestAd(slotId, "");
    }

    /**
     * adSlotId is set inside requestAd, so both overloads end with the same slot and user state.
     */
    public void loadAd(int slotId, String uid) {
        customImageFlag = true;
        requestAd(slotId, uid);
    }

    /**
     * 销毁ad
     */
    public void destroy() {
        try {
            FoxBaseLogUtils.d("FoxStreamerView——>destroy");
            //注销消息监听
            CallbackRegistry.getInstance().removeListener(observerKey, this);
            //销毁imageView
            if (adImageView != null) {
                // Animations are cleared and the pending load cancelled before the reference is
                // dropped. With adImageView null, later ad data no longer touches an image.
                ViewAnimUtils.clearAnimations(adImageView);
                adImageView.cancelLoad(true);
                adImageView = null;
            }
            removeAllViews();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Clicks are ignored entirely until ad data has arrived, and also while the view is
            // hidden.
            if (adData == null) return;
            if (getVisibility() == View.VISIBLE) {
                if (mFoxListener != null) {
                    mFoxListener.onAdClick();
                }
                //保存当前点击的广告位信息
                if (!DeviceInfoUtils.isStringEmpty(observerKey)) {
                    // The slot id is saved in shared preferences under observerKey, the same key
                    // handed to FoxActivity below.
                    FoxBaseSPUtils.getInstance().setString(observerKey, adSlotId + "");
                }
                FoxBaseLogUtils.d("FoxStreamerView——>onAdClick" + adData.getActivityUrl());
                //启动Activity页面
                FoxActivity.startWithUrl(getContext(), observerKey, UrlUtils.withHttpPrefix(adData.getActivityUrl()), FoxSDKType.FOX_STREAMER_VIEW.getCode());

                //上报点击(每广告期间仅上报一次)
                if (!clicked) {
                    // clicked limits click reporting to one per received ad, and onAdDataReceived
                    // clears it. The listener and FoxActivity still fire on every click.
                    reportEvent(1);
                    clicked = true;
                }
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    @Override
    public void update(String key, Object value) {
        try {
            if (DeviceInfoUtils.isStringEmpty(key)) return;
            // There is no return after this branch, so a key that also contains one of the later
            // markers is handled by those checks too.
            if (key.contains("key_ad_clos")) {
                if (mFoxListener != null && (value instanceof String)) {
                    mFoxListener.onAdActivityClose((String) value);
                }
            }
            if (key.contains("key_ad_message")) {
                if (mFoxListener != null && (value instanceof MessageData)) {
                    mFoxListener.onAdMessage((MessageData) value);
                }
                return;
            }
            if (key.contains("key_activity_example")) {
                // The cast throws if value is not a FoxActivity; the exception is reported and
                // activityRef keeps its earlier value.
                activityRef = new WeakReference<FoxActivity>((FoxActivity) value);
                return;
            }

        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    //自定义广告请求参数
    private boolean customImageFlag = true;
    /**
     * Network image used when the served ad has sckId 0. Only the String overload of
     * loadCustomImage sets it, for paths starting with http.
     */
    private String customImageUrl;

    public void loadCustomImage(int slotId, String uid, String imagePath) {
        // A custom image replaces the served one, so the request no longer needs its image.
        customImageFlag = false;
        //如果uri为空,不请求广告
        if (DeviceInfoUtils.isStringEmpty(imagePath)) {
            // Returning here leaves customImageFlag false but sends no request.
            return;
        }
        //来自网络的图片资源
        if (imagePath.startsWith("http") || imagePath.startsWith("https")) {
            // Any path beginning with http is treated as a URL. customBitmap is cleared because
            // onAdDataReceived prefers a bitmap over the URL.
            customImageUrl = imagePath;
            customBitmap = null;
        } else {
            //来自本地的图片资源
            customBitmap = BitmapFactory.decodeFile(imagePath);
        }

        requestAd(slotId, uid);
    }

    /**
     * Local image for the sckId 0 case, and it takes priority over customImageUrl.
     * BitmapFactory.decodeFile returns null for an undecodable file, so that case falls through to
     * the URL or to the invalid-image error.
     */
    private Bitmap customBitmap;

    public void loadCustomImage(int slotId, String uid, Bitmap bitmap) {
        customImageFlag = false;
        customBitmap = bitmap;
        requestAd(slotId, uid);
    }

    /**
     * Decodes the drawable through the SDK's global context, then follows the Bitmap overload.
     */
    public void loadCustomImage(int slotId, String uid, @DrawableRes int imageId) {
        Bitmap bitmap = BitmapFactory.decodeResource(FoxBaseSdk.getContext().getResources(), imageId);
        loadCustomImage(slotId, uid, bitmap);
    }

    private void requestAd(int slotId, String uid) {
        try {
            adSlotId = slotId;
            userId = uid;
            FoxBaseLogUtils.d("FoxStreamerView——>loadAdRequest->start");
            // The view stays hidden from the start of each request until onAdDataReceived or the
            // image load callback shows it again.
            setVisibility(View.GONE);
            Map<String, String> params = new HashMap<String, String>();
            params.put("slotAccessType", "0");
            params.put("slotSceneType", Integer.toString(FoxSDKType.FOX_STREAMER_VIEW.getCode()));
            // customImageFlag tells the request whether this view supplies its own image. Only the
            // success path does work here; the error override just calls ServingCallback's own
            // handling.
            loadAdRequest(slotId, uid, customImageFlag, params, new ServingCallback() {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean adInfo) {
                    super.onServingDataCorrect(adInfo);
                    onAdDataReceived(adInfo);
                }

                @Override
                public void onServingDataError(int code, String msg) {
                    super.onServingDataError(code, msg);
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

    private void onAdDataReceived(FoxResponseBean.DataBean adInfo) {
        // Replaces the current ad; the click flag reset below is tied to this ad.
        adData = adInfo;

        //广告点击状态恢复,可继续上报点击
        clicked = false;

        //用户id不为空时拼接到活动链接
        if (!DeviceInfoUtils.isStringEmpty(userId)) {
            // userId is appended URL-encoded, with & or ? depending on whether a query already
            // exists. For user id "u 1", a link ending in p?a=1 becomes p?a=1&userId=u%201, and
            // one ending in p becomes p?userId=u%201.
            if (adInfo.getActivityUrl().contains("?")) {
                adData.setActivityUrl(adInfo.getActivityUrl() + "&userId=" + Uri.encode(userId));
            } else {
                adData.setActivityUrl(adInfo.getActivityUrl() + "?userId=" + Uri.encode(userId));
            }
        }

        if (adImageView != null) {
            setVisibility(VISIBLE);
            adImageView.setVisibility(VISIBLE);
            // sckId 0 selects the caller's own image: customBitmap first, then customImageUrl,
            // otherwise the listener gets INVALID_CUSTOM_IMAGE_URI. Any other value loads the
            // served image URL passed through UrlUtils.withHttpPrefix.
            if (adInfo.getSckId() == 0) {
                if (customBitmap != null) {
                    adImageView.setImageSrc(customBitmap);
                } else if (!DeviceInfoUtils.isStringEmpty(customImageUrl)) {
                    adImageView.loadImage(customImageUrl, R.drawable.default_image_background);
                } else {
                    if (mFoxListener != null) {
                        mFoxListener.onFailedToReceiveAd(
                                FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getCode(),
                                FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getMessage());
                    }
                }
            } else {
                adImageView.loadImage(UrlUtils.withHttpPrefix(adInfo.getImageUrl()), R.drawable.default_image_background);
            }
            // Preloads the final activity URL, including any appended userId, keyed by the slot id
            // as a string.
            BrowserUrlUtils.preloadUrl(String.valueOf(adSlotId), adData.getActivityUrl(), FoxSDKType.FOX_STREAMER_VIEW.getCode());
        }
        //展示关闭按钮
        if (closeButton != null) {
            // Close button and icon visibility follow flags in the served data for each ad.
            closeButton.setVisibility(adInfo.isVisibleOfCloseButton() ? VISIBLE : GONE);
        }
        //广告小图标
        if (adIconView != null) {
            adIconView.setVisibility(adInfo.isVisibleOfIcon() ? VISIBLE : GONE);
        }
    }


    /**
     * ----------------------------- view attributes ----------------------------------
     */

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FoxStreamerView, defStyle, 0);
            if (typedArray != null) {
                // fox_size defaults to 1 (LANDER_TMBr). The value 0, and any value other than 1,
                // gives TMBr.
                int fox_size = typedArray.getInt(R.styleable.FoxStreamerView_fox_size, 1);
                switch (fox_size) {
                    case 0:
                        foxSize = FoxSize.TMBr;
                        break;
                    case 1:
                        foxSize = FoxSize.LANDER_TMBr;
                        break;
                    default:
                        foxSize = FoxSize.TMBr;
                        break;
                }
                int width = typedArray.getInt(R.styleable.FoxStreamerView_fox_width, 0);
                int height = typedArray.getInt(R.styleable.FoxStreamerView_fox_height, 0);
                // Explicit fox_width and fox_height override fox_size only when both are positive.
                // For example, 600 and 100 give a FoxSize named 600x100_mb.
                if (width > 0 && height > 0) {
                    foxSize = new FoxSize(width, height, width + "x" + height + "_mb");
                }
                // The TypedArray is recycled after reading, as Android requires.
                typedArray.recycle();
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * init views
     *
     * @param context
     */
    private void initViews(Context context) {
        // Children are built only when none exist yet. observerKey is a fresh random UUID for each
        // view, registered in CallbackRegistry so that update receives events for this instance
        // until destroy removes it.
        if (getChildCount() == 0) {
            observerKey = UUID.randomUUID().toString();
            CallbackRegistry.getInstance().addListener(observerKey, this);
            closeButton = new ImageView(context);
            adIconView = new ImageView(context);
            adImageView = new FoxImageView(context);
            adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            //完整尺寸
            int relWidth = dm.widthPixels;
            // The initial layout params use the full screen width and the aspect-ratio height.
            // onMeasure later recomputes the height from the actual measured width.
            int relHeight = (int) (relWidth * foxSize.getHeight() / foxSize.getWidth());
            RelativeLayout.LayoutParams viewLp = new RelativeLayout.LayoutParams(relWidth, relHeight);
            setLayoutParams(viewLp);
            //设置layout,添加bannerView
            RelativeLayout.LayoutParams bannerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, relHeight);
            // The image fills the width at that height. It is added first, so the close button and
            // icon are drawn above it.
            addView(adImageView, bannerLp);

            //设置关闭按钮
            RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            addView(closeButton, closeLp);
            // 5 dp of padding on every side enlarges the close button's touch area around its
            // icon.
            int px5 = DensityUtils.dp2px(appContext, 5);
            closeButton.setPadding(px5, px5, px5, px5);
            closeButton.setImageResource(R.drawable.fox_close);

            //ad icon
            RelativeLayout.LayoutParams iconLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            int iconMargin = DensityUtils.dp2px(appContext, 5);
            iconLp.bottomMargin = iconMargin;
            iconLp.leftMargin = iconMargin;
            addView(adIconView, iconLp);
            adIconView.setImageResource(R.drawable.fox_ad_icon);

            //添加广告点击事件
            adImageView.setOnClickListener(this);
            //添加关闭按钮点击事件
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mFoxListener != null) {
                        mFoxListener.onCloseClick();
                        FoxBaseLogUtils.d("FoxStreamerView——>onCloseClick");
                    }
                    // The whole banner is hidden whether or not a listener is set.
                    FoxStreamerView.this.setVisibility(GONE);
                }
            });
            //添加图片加载事件
            adImageView.setLoadCallback(new FoxImageLoaderCalback() {
                @Override
                public void finish() {
                    // finish runs after each successful image load, so exposure is reported and
                    // onReceiveAd and onAdExposure fire once per loaded image while ad data is
                    // set.
                    if (adImageView != null) {
                        FoxStreamerView.this.setVisibility(VISIBLE);
                    }
                    if (adData != null) {
                        //上报展示
                        reportEvent(0);

                        if (mFoxListener != null) {
                            mFoxListener.onReceiveAd();
                            mFoxListener.onAdExposure();
                            FoxBaseLogUtils.d("FoxStreamerView——>onReceiveAd");
                            FoxBaseLogUtils.d("FoxStreamerView——>onAdExposure");
                        }
                    }
                }

                @Override
                public void failed() {
                    // On image failure only the listener is notified; the view's visibility is
                    // left unchanged.
                    if (mFoxListener != null) {
                        mFoxListener.onLoadFailed();
                        FoxBaseLogUtils.d("FoxStreamerView——>onLoadFailed");
                    }
                }
            });
        }
        // Runs whether or not children were built, so a new view starts hidden until an ad
        // arrives.
        this.setVisibility(GONE);
    }

    /**
     * 广告日志上报
     *
     * @param type 0: 展示; 1:点击
     */
    private void reportEvent(int type) {
        // Type 0 comes from the image load callback and type 1 from onClick, both only after
        // onAdDataReceived has set adData.
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("slotAccessType", "0");
        ViewReportUtils.reportByLogType(adSlotId, type, adData, params);
    }

}
