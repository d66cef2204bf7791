/*
 * Shows a banner ad inside a RelativeLayout: a full-width image scaled to the ad material's aspect
 * ratio, a close button and an ad badge. A load call stores the slot and user ids, and requestAd
 * signs the request with the app key and secret and supplies a ServingCallback. Its success branch
 * stores the served data and picks the image source; the image view's load callback then reports
 * exposure and makes the banner visible. A click opens FoxActivity with the served activity URL
 * and reports a click once per served ad, while update, reached through the AdEventCenter
 * registration under the random viewId made in initViews, forwards activity-close events. Most
 * methods first consult PatchProxy and skip their body when the result reports isSupported.
 */
package com.bravavik.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravavik.android.R;
import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.util.DensityUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.base.util.ViewUtils;
import com.bravavik.android.view.base.FoxSize;
import com.bravavik.android.view.imageloader.FoxImageView;
import com.bravavik.android.view.interfaces.FoxImageLoaderCalback;
import com.bravavik.android.view.interfaces.FoxListener;
import com.bravavik.android.view.interfaces.FoxViewControl;
import com.bravavik.android.view.interfaces.ServingCallback;
import com.bravavik.android.view.util.AdEventReporter;
import com.bravavik.android.view.util.AdReportUtils;
import com.bravavik.android.view.video.AdObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.AdEventCenter;
import com.bravavik.android.view.video.utils.UrlUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.UUID;

/**
 * 横幅广告视图
 */
public class FoxStreamerView extends RelativeLayout implements View.OnClickListener, FoxViewControl, AdObserver {
    /**
     * Static hook read by each PatchProxy.proxy call in this class; each call passes its own
     * method number (2090 to 2102 here) and returns early when the result is isSupported. The
     * anonymous classes below declare their own field of the same name.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    // 素材尺寸
    private FoxSize foxSize;
    // 广告点击事件上报状态
    private boolean clickReported = false;
    // 广告事件监听
    private FoxListener adListener;
    // 内容View的Id
    private String viewId;
    // 广告位Id
    private int adSlotId;
    // 应用
    private Context appContext;
    // 开发者申请的appKey
    private String appKey;
    // appSecret
    private String appSecret;
    // 用户Id
    private String userId;

    // 图片
    private FoxImageView foxImageView;
    // 关闭按钮
    private ImageView closeButton;
    // 广告标示icon
    private ImageView adIconView;
    // 广告素材
    private FoxResponseBean.DataBean responseData;

    /**
     * fSize must be non-null with a nonzero width, because initViews divides by that width
     * straight away to size the layout.
     */
    public FoxStreamerView(Context context, FoxSize fSize) {
        super(context);
        this.appContext = context.getApplicationContext();
        this.foxSize = fSize;
        initViews(context);
    }

    public FoxStreamerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initAttributes must run before initViews so that foxSize is already set from the XML
     * attributes when initViews derives the height from it.
     */
    public FoxStreamerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.appContext = context.getApplicationContext();
        initAttributes(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 测量View宽高
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (PatchProxy.proxy(new Object[]{new Integer(widthMeasureSpec), new Integer(heightMeasureSpec)}, this, changeQuickRedirect, false, 2090, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Keeps the given width and forces the height EXACTLY to the material's ratio; e.g. a
        // width of 1080 px with a 640x100 size gives 1080*100/640 = 168.75, truncated to 168.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) (float) (MeasureSpec.getSize(widthMeasureSpec) * foxSize.getHeight() / foxSize.getWidth()), MeasureSpec.EXACTLY)
        );
    }

    /**
     * 请求网络广告或本地素材
     */
    @Override
    public void loadAd(int adSlotId) {
        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId)}, this, changeQuickRedirect, false, 2091, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Stored before requestAd because requestAd builds md from this.adSlotId, not from its
        // parameter.
        this.adSlotId = adSlotId;
        // Passes an empty user id, so no userId field is sent with this request; the userId field
        // itself is left as it was.
        requestAd(adSlotId, "");
    }

    @Override
    public void loadAd(int adSlotId, String userId) {
        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId), userId}, this, changeQuickRedirect, false, 2092, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        this.adSlotId = adSlotId;
        this.userId = userId;
        requestAd(adSlotId, userId);
    }

    /**
     * 设置平台申请的appId，appSecret
     *
     * @param appId     平台申请的appId
     * @param appSecret 平台申请的appSecret
     */
    public void setConfigInfo(String appId, String appSecret) {
        // These values win over the defaults only while both are non-empty; requestAd replaces
        // both when either one is empty.
        this.appKey = appId;
        this.appSecret = appSecret;
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2093, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            FoxBaseLogUtils.d("FoxStreamerView\u2014\u2014>destroy");
            // Undoes the registration made in initViews under the same viewId.
            AdEventCenter.getInstance().unregister(viewId, this);
            if (foxImageView != null) {
                ViewUtils.release(foxImageView);
                foxImageView.release(true);
                // With the field null, onServingDataCorrect skips its image branch and the close
                // and load callbacks no longer see a live image view.
                foxImageView = null;
            }
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置互动广告回调
     */
    @Override
    public void setAdListener(FoxListener listener) {
        this.adListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (!PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2094, new Class[]{View.class}, Void.TYPE).isSupported) {
            try {
                // Ignores clicks before any ad has been served or while the banner is hidden, e.g.
                // after the close button set it GONE.
                if (responseData != null && getVisibility() == VISIBLE) {
                    if (adListener != null) {
                        adListener.onAdClick();
                    }

                    // Saves the slot id as text under viewId, e.g. slot 123 is stored as "123".
                    if (!StringUtils.isEmpty(viewId)) {
                        // 记录该视图对应的广告位
                        FoxBaseSPUtils.getInstance().setString(viewId, adSlotId + "");
                    }
                    FoxBaseLogUtils.d("FoxStreamerView\u2014\u2014>onAdClick" + responseData.getActivityUrl());
                    // Opens FoxActivity on every qualifying click, passing viewId and the
                    // formatted activity URL, which already carries any userId appended in
                    // onServingDataCorrect.
                    FoxActivity.start(getContext(), viewId, UrlUtils.formatUrl(responseData.getActivityUrl()), 4);
                    // The click event is reported only once per served ad, while onAdClick and the
                    // activity launch happen on every click; onServingDataCorrect clears the flag
                    // when new data arrives.
                    if (!clickReported) {
                        reportAdEvent(1);
                        clickReported = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void update(String key, Object value) {
        if (!PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 2095, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            try {
                // Acts only on keys containing key_ad_clos and only when a listener is set; the
                // value is cast to String, and a non-String value throws ClassCastException, which
                // the catch below absorbs.
                if (!StringUtils.isEmpty(key) && key.contains("key_ad_clos") && adListener != null) {
                    String activityUrl = (String) value;
                    FoxBaseLogUtils.d("FoxStreamerView\u2014\u2014>onAdActivityClose:" + activityUrl);
                    adListener.onAdActivityClose(activityUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 使用自定义图片素材（网络地址或本地文件路径）请求广告，平台返回的素材Id为0时展示该素材
     *
     * @param imageUrl 网络地址或本地文件路径
     */
    public void loadCustomImage(int adSlotId, String userId, String imageUrl) {
        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId), userId, imageUrl}, this, changeQuickRedirect, false, 2096, new Class[]{Integer.TYPE, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Set before the empty check, so a call with an empty imageUrl still leaves preferCache
        // false for later requests.
        this.preferCache = false;
        if (StringUtils.isEmpty(imageUrl)) {
            return;
        }
        // Any string starting with http, which covers https too, is kept as a URL to load later;
        // anything else is decoded now as a file path, and BitmapFactory.decodeFile returns null
        // when the file cannot be decoded.
        if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
            this.imageUrl = imageUrl;
        } else {
            this.localBitmap = BitmapFactory.decodeFile(imageUrl);
        }
        this.adSlotId = adSlotId;
        this.userId = userId;
        // Request goes out only after the custom source is stored, so the success callback can
        // choose it when sckId is 0.
        requestAd(adSlotId, userId);
    }

    /**
     * 使用用户自定义的bitmap请求广告，平台返回的素材Id为0时展示该素材
     *
     * @param bitmap   用户本地素材
     */
    public void loadCustomImage(int adSlotId, String userId, Bitmap bitmap) {
        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId), userId, bitmap}, this, changeQuickRedirect, false, 2097, new Class[]{Integer.TYPE, String.class, Bitmap.class}, Void.TYPE).isSupported) {
            return;
        }
        this.preferCache = false;
        // A later served ad with sckId 0 shows this bitmap in preference to any imageUrl kept from
        // an earlier call.
        this.localBitmap = bitmap;
        this.adSlotId = adSlotId;
        this.userId = userId;
        requestAd(adSlotId, userId);
    }

    /**
     * 使用资源图片素材请求广告，平台返回的素材Id为0时展示该素材
     */
    public void loadCustomImage(int adSlotId, String userId, @DrawableRes int drawableRes) {
        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId), userId, new Integer(drawableRes)}, this, changeQuickRedirect, false, 2098, new Class[]{Integer.TYPE, String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Decodes the drawable with the application resources from AppContext and reuses the
        // bitmap overload; if decodeResource returns null, sckId 0 falls through to imageUrl or to
        // error 201.
        loadCustomImage(adSlotId, userId, BitmapFactory.decodeResource(AppContext.getContext().getResources(), drawableRes));
    }

    /**
     * 请求网络广告
     *
     * @param adSlotId 开发者后台分配的广告位Id
     * @param userId   平台内部的用Id
     */
    private void requestAd(int adSlotId, String userId) {
        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId), userId}, this, changeQuickRedirect, false, 2099, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            FoxBaseLogUtils.d("FoxStreamerView\u2014\u2014>loadAdRequest->start");
            // 如果用户没有直接传入appKey，appSecret，则使用默认配置的
            if (StringUtils.isEmpty(this.appKey) || StringUtils.isEmpty(this.appSecret)) {
                this.appKey = StringUtils.getAppKey();
                this.appSecret = StringUtils.getAppSecret();
            }
            // 必要参数非法
            if (adSlotId == 0 || StringUtils.isEmpty(this.appKey) || StringUtils.isEmpty(this.appSecret)) {
                if (adListener != null) {
                    adListener.onFailedToReceiveAd(101, "adslot_id\u6216appKey\u6216appSecret\u53c2\u6570\u4e3a\u7a7a");
                }
                return;
            }
            FoxBaseLogUtils.d("FoxStreamerView\u2014\u2014>loadAdRequest");
            // 签名
            String md = StringUtils.createMd(String.valueOf(this.adSlotId));
            // Math.random() in [0,1) maps to [1,10) times 100000, so the nonce is a six-digit
            // number from 100000 to 999999; e.g. 0.5 gives 5.5*100000 = 550000.
            int nonce = (int) ((Math.random() * 9 + 1) * 100000);
            long timeStamp = System.currentTimeMillis();
            // The signed text joins secret, md, nonce and timestamp in this fixed order; md, nonce
            // and timestamp are also sent below, but the secret itself is not.
            String stringSign = "appSecret=" + this.appSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timeStamp;
            String sign = StringUtils.sign(stringSign);
            String deviceId = StringUtils.getDeviceId();

            // Targets the host from AutoConfig.getConfigHostUrl(); string fields are joined with
            // "" so a null value would be sent as the text null.
            com.bravavik.android.base.okgo.request.b<String> request = com.bravavik.android.base.okgo.a.b(AutoConfig.getConfigHostUrl());
            request.a("adslotId", adSlotId + "")
                    .a("appKey", this.appKey + "")
                    .a("md", md + "")
                    .a("timestamp", timeStamp)
                    .a("nonce", nonce)
                    .a("signature", sign + "")
                    .a("isimageUrl", "1")//是否改为使用素材Url
                    .a("sourceType", "1")//素材类型
                    .a("device_id", deviceId + "")
                    .a("slotAccessType", 0);
            // userId is sent only when non-empty, so requests from loadAd(int) carry none.
            if (!StringUtils.isEmpty(userId)) {
                request.a("userId", userId);
            }
            // preferCache is handed to ServingCallback as it stands: it starts true, and each
            // loadCustomImage call sets it false.
            request.a(new ServingCallback(this.preferCache) {

                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean responseBean) {
                    if (!PatchProxy.proxy(new Object[]{responseBean}, this, changeQuickRedirect, false, 2103, new Class[]{FoxResponseBean.DataBean.class}, Void.TYPE).isSupported) {
                        // Stored before the image starts loading so the load callback's finish
                        // sees it and reports exposure.
                        responseData = responseBean;
                        // 重置点击上报状态
                        clickReported = false;
                        // Appends userId with & when the URL already has a query and with ?
                        // otherwise, e.g. page?b=1 becomes page?b=1&userId=u7 and page becomes
                        // page?userId=u7; the value is added as is.
                        if (!StringUtils.isEmpty(FoxStreamerView.this.userId)) {
                            if (responseBean.getActivityUrl().contains("?")) {
                                responseData.setActivityUrl(responseBean.getActivityUrl() + "&userId=" + FoxStreamerView.this.userId);
                            } else {
                                responseData.setActivityUrl(responseBean.getActivityUrl() + "?userId=" + FoxStreamerView.this.userId);
                            }
                        }
                        if (foxImageView != null) {
                            // Made visible here; otherwise the banner stays GONE from initViews
                            // until a served ad or a finished image load shows it.
                            setVisibility(VISIBLE);
                            foxImageView.setVisibility(VISIBLE);
                            // sckId 0 selects the caller's own material: the local bitmap first,
                            // then imageUrl, else error 201 when a listener is set; any other id
                            // loads the served image URL.
                            if (responseBean.getSckId() == 0) {
                                if(localBitmap != null) {
                                    foxImageView.setImageSrc(localBitmap);
                                } else if(!StringUtils.isEmpty(imageUrl)){
                                    foxImageView.loadImage(imageUrl, R.drawable.default_image_background);
                                } else if(adListener != null){
                                    adListener.onFailedToReceiveAd(201, "\u4f7f\u7528\u672c\u5730\u7d20\u6750\uff0c\u4f46\u63d0\u4f9b\u7684\u7d20\u6750\u8d44\u6e90\u8def\u5f84\u4e0d\u6b63\u786e!");
                                }
                            } else {
                                foxImageView.loadImage(UrlUtils.formatUrl(responseBean.getImageUrl()), R.drawable.default_image_background);
                            }
                            // 记录广告位与活动地址
                            AdReportUtils.record(String.valueOf(adSlotId), responseData.getActivityUrl());
                        }
                        if (closeButton != null) {
                            // Close button and ad badge follow per-ad flags in the served data, so
                            // each new ad can show or hide them.
                            closeButton.setVisibility(responseBean.isVisibleOfCloseButton() ? VISIBLE : GONE);
                        }
                        if (adIconView != null) {
                            adIconView.setVisibility(responseBean.isVisibleOfIcon() ? VISIBLE : GONE);
                        }
                    }
                }

                @Override
                public void onServingDataError(int code, String errorMsg) {
                    // Server-side errors pass through to the listener with their own code and
                    // message.
                    if (!PatchProxy.proxy(new Object[]{new Integer(code), errorMsg}, this, changeQuickRedirect, false, 2104, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
                        if (adListener != null) {
                            adListener.onFailedToReceiveAd(code, errorMsg);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown in this method's body is reported as code 300 with the
            // exception message, which may be null.
            if (adListener != null) {
                adListener.onFailedToReceiveAd(300, e.getMessage());
            }
        }
    }

    /**
     * 初始化属性值
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (!PatchProxy.proxy(new Object[]{context, attrs, new Integer(defStyleAttr)}, this, changeQuickRedirect, false, 2100, new Class[]{Context.class, AttributeSet.class, Integer.TYPE}, Void.TYPE).isSupported) {
            try {
                // Reads the FoxStreamerView styleable attributes; recycle is reached only when
                // nothing throws before it.
                TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FoxStreamerView, defStyleAttr, 0);
                if (typedArray != null) {
                    // fox_size defaults to 1, which selects LANDER_TMBr; 0 and any other value
                    // select TMBr.
                    int sizeType = typedArray.getInt(R.styleable.FoxStreamerView_fox_size, 1);
                    switch (sizeType) {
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
                    // A positive width and height together override the preset, e.g. 640 and 100
                    // give a size labelled 640x100_mb; if either is 0 or negative the preset
                    // stays.
                    if (width > 0 && height > 0) {
                        foxSize = new FoxSize(width, height, width + "x" + height + "_mb");
                    }
                    typedArray.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews(Context context) {
        if (!PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2101, new Class[]{Context.class}, Void.TYPE).isSupported) {
            // 防止initViews被多次调用
            if (getChildCount() == 0) {
                // A new random id for each view keys both the AdEventCenter registration and the
                // slot id saved on click.
                viewId = UUID.randomUUID().toString();
                AdEventCenter.getInstance().register(viewId, this);

                closeButton = new ImageView(context);
                adIconView = new ImageView(context);
                foxImageView = new FoxImageView(context);
                foxImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // 获取屏幕宽度，根据广告素材的宽高等比例放大
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
                // Same ratio rule as onMeasure but applied to the screen width, e.g. a 1080 px
                // screen at 640x100 gives a height of 168.
                int height = dm.widthPixels * foxSize.getHeight() / foxSize.getWidth();
                // 整体布局
                LayoutParams layoutParams = new LayoutParams(dm.widthPixels, height);
                // The banner asks for the full screen width and the derived height; the image
                // below fills the width at that same height.
                setLayoutParams(layoutParams);

                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
                addView(foxImageView, params);

                // 关闭按钮
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // -1 is RelativeLayout.TRUE, the same flag the one-argument addRule sets.
                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                addView(closeButton, params1);
                int left = DensityUtils.dpToPx(appContext, 5.0F);
                // The same dpToPx value on all four sides enlarges the close button's touch area
                // around its icon.
                closeButton.setPadding(left, left, left, left);
                closeButton.setImageResource(R.drawable.fox_close);

                // 广告标示
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // 左间隔
                left = DensityUtils.dpToPx(appContext, 5.0F);
                params2.bottomMargin = left;
                params2.leftMargin = left;
                addView(adIconView, params2);
                adIconView.setImageResource(R.drawable.fox_ad_icon);

                // Only the image opens the ad; the badge has no listener and the close button has
                // its own.
                foxImageView.setOnClickListener(this);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(View view) {
                        if (!PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2105, new Class[]{View.class}, Void.TYPE).isSupported) {
                            if (adListener != null) {
                                adListener.onCloseClick();
                                FoxBaseLogUtils.d("FoxStreamerView\u2014\u2014>onCloseClick");
                            }
                            // Hides the whole banner whether or not a listener is set; a later
                            // served ad makes it visible again.
                            setVisibility(GONE);
                        }
                    }
                });

                foxImageView.setLoadCallback(new FoxImageLoaderCalback() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void finish() {
                        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2106, new Class[0], Void.TYPE).isSupported) {
                            if (foxImageView != null) {
                                // Shows the banner once the image has finished loading, even for
                                // an image set straight from a bitmap.
                                setVisibility(VISIBLE);
                            }
                            // Exposure is reported on each finished load while served data exists,
                            // and the listener then gets onReceiveAd followed by onAdExposure.
                            if (responseData != null) {
                                reportAdEvent(0);
                                if (adListener != null) {
                                    adListener.onReceiveAd();
                                    adListener.onAdExposure();
                                    FoxBaseLogUtils.d("FoxStreamerView\u2014\u2014>onReceiveAd");
                                    FoxBaseLogUtils.d("FoxStreamerView\u2014\u2014>onAdExposure");
                                }
                            }
                        }
                    }

                    @Override
                    public void failed() {
                        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2107, new Class[0], Void.TYPE).isSupported) {
                            if (adListener != null) {
                                // Image load failures reach the listener only as onLoadFailed,
                                // with no code or message.
                                adListener.onLoadFailed();
                                FoxBaseLogUtils.d("FoxStreamerView\u2014\u2014>onLoadFailed");
                            }
                        }
                    }
                });
            }
            // Runs on every call, outside the child-count guard, so the banner starts hidden until
            // a served ad or a loaded image shows it.
            this.setVisibility(GONE);
        }
    }

    /**
     * 广告事件上报
     *
     * @param eventType [0:曝光，1:点击]
     */
    private void reportAdEvent(int eventType) {
        if (!PatchProxy.proxy(new Object[]{new Integer(eventType)}, this, changeQuickRedirect, false, 2102, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            // Sends slotAccessType "0", matching the value sent with the ad request.
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("slotAccessType", "0");
            // Uses the current adSlotId and responseData, so each event refers to the most
            // recently served ad.
            AdEventReporter.report(adSlotId, eventType, responseData, params);
        }
    }

    /**
     * Starts true and is passed to each ServingCallback; every loadCustomImage call sets it false
     * before requesting.
     */
    private boolean preferCache = true;
    /**
     * Caller-supplied material shown when a served ad has sckId 0; it is checked before imageUrl.
     */
    private Bitmap localBitmap;
    /**
     * http or https address from loadCustomImage, loaded when sckId is 0 and no local bitmap is
     * set.
     */
    private String imageUrl;
}
