/*
 * Shows one served ad inside a RelativeLayout. A caller sets a listener and optional credentials,
 * then calls loadAd or loadCustomImage, and both paths end in requestAd. requestAd signs a request
 * with the app secret, a random nonce and a timestamp. Its ServingCallback stores the returned
 * data, then either starts the carousel or loads one image into adImage. When the image loader
 * reports finish, the view becomes visible, applies the layout for the served interactive type,
 * reports an exposure and notifies the listener. Taps open FoxActivity, and the page's close event
 * comes back through update(), because initView registers the view with AdEventCenter under a
 * random uuid that destroy() unregisters.
 */
package com.bravavik.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravavik.android.R;
import com.bravavik.android.base.AppContext;
import com.bravavik.android.base.config.AutoConfig;
import com.bravavik.android.base.okgo.OkGo;
import com.bravavik.android.base.util.DensityUtils;
import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.FoxBaseSPUtils;
import com.bravavik.android.base.util.StringUtils;
import com.bravavik.android.base.util.ViewUtils;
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
import com.meituan.robust.PatchProxyResult;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * 广告视图控件
 */
public class FoxWallView extends RelativeLayout implements View.OnClickListener, FoxViewControl, AdObserver, Serializable {

    /**
     * Static, so every instance and every inner callback reads the same value. Most methods, and
     * each callback below, first pass their arguments and a per-method number to PatchProxy.proxy
     * with this field. When the result reports isSupported, the method returns at once and its own
     * body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Random per instance, set in initView. It keys the AdEventCenter registration, the click
     * entry written to FoxBaseSPUtils, and the id passed to FoxActivity.
     */
    private String uuid;

    /**
     * 广告尺寸参数
     */
    private float layoutWidth = -2;
    /**
     * Both sizes are in dp and start at -2, which equals ViewGroup.LayoutParams.WRAP_CONTENT. The
     * layout methods cast a non-positive value straight to int, so an unparsed size ends up as
     * wrap_content. A parsed "0" becomes a size of 0 px.
     */
    private float layoutHeight = -2;

    /**
     * 广告形状类型
     */
    private int wallShape;

    private ImageView closeButton, adIcon;
    private ImageView plushImage;
    private RelativeLayout adContainer;
    private FoxImageView adImage;
    /**
     * Used only for rotation ads (served type 3). For other types it is hidden and adImage shows
     * the creative.
     */
    private FoxCycleViewPager cycleViewPager;

    //广告投放信息
    private FoxResponseBean.DataBean adData;

    /**
     * 广告监听类
     */
    private FoxListener listener;

    /**
     * 此处全屏尺寸
     */
    private int plushWidth, plushHeight;

    /**
     * 理论形式
     * <p>
     * <p>
     * 服务响应的广告形式
     * -1 ：表示原图
     * 0 : 正常样式
     * 1：全屏样式
     * 2：插屏样式
     * 3：轮播样式
     */
    private int interactiveType = -1;

    /**
     * 实际形式
     * <p>
     * 实际在前端呈现的广告形式
     * 1：随机弹窗样式
     * 2：全屏插屏样式
     * 3：轮播图样式
     */
    private int actualInteractiveType = 0;

    /**
     * 供应商appKey
     */
    private String appKey;
    /**
     * 供应商appSecret
     */
    private String appSecret;

    /**
     * deviceId, nonce, timestamp and signature are recomputed on each requestAd call and only feed
     * the outgoing request.
     */
    private String deviceId;

    private int nonce;

    private long timestamp;

    private String signature;

    private String userId;

    /**
     * Cleared in onServingDataCorrect and set after the first click report, so reportAction(1)
     * runs once per served ad.
     */
    private boolean clicked = false;

    private Context appContext;

    /**
     * Programmatic constructor. It does not read XML attributes, so the sizes stay at -2
     * (wrap_content) and plushWidth and plushHeight stay 0.
     */
    public FoxWallView(Context context, int wallShape) {
        super(context);

        this.wallShape = wallShape;
        this.appContext = context.getApplicationContext();

        initView(context);
    }


    public FoxWallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoxWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        appContext = context.getApplicationContext();

        // Attributes must be parsed before initView, because initView sizes adContainer from
        // layoutWidth and layoutHeight.
        parseAttributes(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 属性识别
     */
    private void parseAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        if (PatchProxy.proxy(new Object[]{context, attrs, new Integer(defStyleAttr)}, this, changeQuickRedirect, false, 2140, new Class[]{Context.class, AttributeSet.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // A missing plush_width or plush_height gives -1. showPlush then falls back to the layout
        // size.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FoxWallView, defStyleAttr, 0);
        this.wallShape = typedArray.getInt(R.styleable.FoxWallView_wall_shape, 0);
        this.plushWidth = typedArray.getInt(R.styleable.FoxWallView_plush_width, -1);
        this.plushHeight = typedArray.getInt(R.styleable.FoxWallView_plush_height, -1);

        // The raw layout_width and layout_height strings are read from the AttributeSet, so a
        // literal such as "120dip" can be parsed as a number. Names that never appear leave these
        // strings empty.
        String uiWidth = "";
        String uiHeight = "";

        for (int i = 0; i < attrs.getAttributeCount(); i++) {

            if ("layout_height".equals(attrs.getAttributeName(i))) {
                uiHeight = attrs.getAttributeValue(i);
            } else if ("layout_width".equals(attrs.getAttributeName(i))) {
                uiWidth = attrs.getAttributeValue(i);
            }
        }

        // 去掉 "dip" 等单位后缀
        int widthUnitIndex = uiWidth.indexOf("d");
        // Everything from the first 'd' onward is cut off. For example "120dip" becomes "120" and
        // then 120f. "wrap_content" has no 'd', fails Float.parseFloat, and the field keeps -2.
        // "@dimen/x" becomes "@", which also fails.
        if (widthUnitIndex >= 0) {
            uiWidth = uiWidth.substring(0, widthUnitIndex);
        }
        int heightUnitIndex = uiHeight.indexOf("d");
        if (heightUnitIndex >= 0) {
            uiHeight = uiHeight.substring(0, heightUnitIndex);
        }

        if (!StringUtils.isEmpty(uiWidth)) {
            try {
                layoutWidth = Float.parseFloat(uiWidth);
            } catch (Exception ignored) {
            }
        }

        if (!StringUtils.isEmpty(uiHeight)) {
            try {
                layoutHeight = Float.parseFloat(uiHeight);
            } catch (Exception ignored) {
            }
        }

        // Recycled only on the path that reaches this line. A parse failure is caught above, so it
        // still gets here.
        typedArray.recycle();
    }


    /**
     * 初始化界面
     */
    private void initView(Context context) {

        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 2141, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // A new uuid is made per initView call, so each instance gets its own AdEventCenter
        // registration.
        uuid = UUID.randomUUID().toString();
        AdEventCenter.getInstance().register(uuid, this);

        // Inflates into this view as parent, so the child lookups below search the inflated
        // layout.
        final View rootView = View.inflate(context, R.layout.fox_wall_view, this);

        closeButton = rootView.findViewById(R.id.iv_close);
        adIcon = rootView.findViewById(R.id.iv_ad);
        plushImage = rootView.findViewById(R.id.iv_plush);

        adContainer = rootView.findViewById(R.id.rl_ad_container);

        adImage = rootView.findViewById(R.id.iv_icon_image);

        cycleViewPager = rootView.findViewById(R.id.fox_cycle_vp);

        // Hidden until the image loader's finish callback or the carousel branch makes it visible.
        setVisibility(GONE);

        RelativeLayout.LayoutParams containerLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParam.width = layoutWidth > 0 ? dpToPx(layoutWidth) : ViewGroup.LayoutParams.WRAP_CONTENT;
        containerLayoutParam.height = layoutHeight > 0 ? dpToPx(layoutHeight) : ViewGroup.LayoutParams.WRAP_CONTENT;
        containerLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
        // -1 is RelativeLayout.TRUE, the same value the single-argument addRule above sets, so the
        // container sits in the bottom-right corner.
        containerLayoutParam.addRule(ALIGN_PARENT_RIGHT, -1);
        adContainer.setLayoutParams(containerLayoutParam);

        // Only the single image is wired here. Carousel taps reach onClick through the listener
        // set in loadRotationImages.
        adImage.setOnClickListener(this);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 2159, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (listener != null) {
                    listener.onCloseClick();
                    FoxBaseLogUtils.d("FoxWallView——>onCloseClick");
                }
                // Only hides the view; data, registration and animations stay until destroy().
                FoxWallView.this.setVisibility(GONE);
            }
        });

        adImage.setLoadCallback(new FoxImageLoaderCalback() {

            @Override
            public void finish() {

                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2160, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // The order matters: applyLayoutForType sets actualInteractiveType, which
                // reportAction(0) then sends. Any exception is caught here, so a throw during
                // layout skips the exposure report and the listener callbacks.
                try {

                    if (null != adImage) {
                        setVisibility(VISIBLE);
                    }

                    //展示样式
                    applyLayoutForType();

                    //曝光上报
                    reportAction(0);

                    if (listener != null) {
                        listener.onReceiveAd();
                        listener.onAdExposure();

                        FoxBaseLogUtils.d("FoxWallView——>onReceiveAd");
                        FoxBaseLogUtils.d("FoxWallView——>onAdExposure");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed() {

                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2161, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // A failed image load does not change visibility; the view stays GONE as requestAd
                // left it.
                if (listener != null) {
                    listener.onLoadFailed();
                    FoxBaseLogUtils.d("FoxWallView——>onLoadFailed");
                }
            }
        });
    }

    @Override
    public void setAdListener(FoxListener listener) {
        // Can be set at any time. Every callback checks for null, so running without a listener
        // only drops the notifications.
        this.listener = listener;
    }


    private String md;


    /**
     * Set by loadAd and again by requestAd once validation passes. It is written to FoxBaseSPUtils
     * on click and sent in every report.
     */
    private int slotId;

    /**
     * 加载广告
     */
    @Override
    public void loadAd(final int adSlotId) {
        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId)}, this, changeQuickRedirect, false, 2142, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // loadAd(int) resets userId to "", so a later ad page URL gets no userId appended.
        slotId = adSlotId;
        userId = "";
        requestAd(adSlotId, userId);
    }


    /**
     * 加载广告
     * 包含用户标识
     */
    @Override
    public void loadAd(final int adSlotId, final String userId) {

        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId), userId}, this, changeQuickRedirect, false, 2143, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        slotId = adSlotId;
        // Stored in the field because onServingDataCorrect reads FoxWallView.this.userId, not the
        // argument, when it amends the activity URL.
        this.userId = userId;
        requestAd(adSlotId, this.userId);

    }


    /**
     * 配置供应商信息
     */
    public void setConfigInfo(String appKey, String appSecret) {
        // If either value is empty when requestAd runs, both are replaced with
        // StringUtils.getAppKey() and getAppSecret().
        this.appKey = appKey;
        this.appSecret = appSecret;
    }


    /**
     * 销毁
     */
    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2144, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            FoxBaseLogUtils.d("FoxWallView——>destroy");

            // Removing the observer first stops later close events from reaching update() after
            // teardown.
            AdEventCenter.getInstance().removeObserver(uuid, this);
            if (adImage != null) {
                ViewUtils.clearAnimation(adImage);
                adImage.cancelPending(true);
                // Nulling adImage makes the null checks in finish() and onServingDataCorrect skip
                // image work if a response or load callback arrives after destroy.
                adImage = null;
            }

            if (cycleViewPager != null) {
                cycleViewPager.stopAutoRotation();
            }

            ViewUtils.clearAnimation(plushImage);

            ViewUtils.clearAnimation(this);

            // The errors above are swallowed, so any step that throws skips the rest, including
            // this removal of the children.
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2145, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        try {

            // Before any ad has been served adData is null, and a tap does nothing.
            if (adData != null) {

                if (null != listener) {
                    listener.onAdClick();
                }

                if (!StringUtils.isEmpty(uuid)) {

                    // Maps this view's uuid to the current slot id, the same uuid passed to
                    // FoxActivity below.
                    FoxBaseSPUtils.getInstance().setString(uuid, slotId + "");
                }

                FoxBaseLogUtils.d("FoxWallView——>onAdClick:url——>" + adData.getActivityUrl());
                // The trailing 1 is passed as given. The page's later close notification comes
                // back through update() via the uuid registered in initView.
                FoxActivity.launch(getContext(), uuid, UrlUtils.formatUrl(adData.getActivityUrl()), 1);
                // The click is reported only once per served ad, while onAdClick fires on every
                // tap. The flag is reset whenever an ad is served.
                if (clicked == false) {

                    reportAction(1);
                    clicked = true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 接收广告页面关闭信息
     */
    @Override
    public void update(String key, Object value) {
        if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 2146, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (!StringUtils.isEmpty(key)) {
                // Matches any key that contains this text, not only an exact key. A value that is
                // not a String throws ClassCastException, which is caught below.
                if (key.contains("key_ad_clos")) {

                    if (null != listener) {
                        FoxBaseLogUtils.d("FoxWallView——>onAdActivityClose:" + (String) value);
                        listener.onAdActivityClose((String) value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private String customImageUrl;
    private Bitmap customBitmap;

    private boolean useCustomImage = false;


    /**
     * 加载自定义图片
     */
    public void loadCustomImage(int adSlotId, String userId, String imgPath) {
        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId), userId, imgPath}, this, changeQuickRedirect, false, 2147, new Class[]{Integer.TYPE, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Each overload clears useCustomImage before requesting, so ServingCallback is always
        // built with false on these paths.
        useCustomImage = false;

        // An empty path returns without a request and without any listener callback.
        if (StringUtils.isEmpty(imgPath)) {
            return;
        }
        if (imgPath.startsWith("http") || imgPath.startsWith("https")) {
            customImageUrl = imgPath;
            customBitmap = null;
        } else {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded. In that case
            // the sckId-0 branch falls back to a URL kept from an earlier call, or reports error
            // 201.
            customBitmap = BitmapFactory.decodeFile(imgPath);
        }

        // userId goes only to the request here. The field used to amend the activity URL keeps
        // whatever the last loadAd set.
        requestAd(adSlotId, userId);

    }

    /**
     * 加载自定义图片
     */
    public void loadCustomImage(int adSlotId, String userId, Bitmap bitmap) {

        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId), userId, bitmap}, this, changeQuickRedirect, false, 2148, new Class[]{Integer.TYPE, String.class, Bitmap.class}, Void.TYPE).isSupported) {
            return;
        }

        useCustomImage = false;

        // A null bitmap is accepted, with the same fallback as a failed file decode.
        customBitmap = bitmap;

        requestAd(adSlotId, userId);

    }

    /**
     * 加载自定义图片
     */
    public void loadCustomImage(int adSlotId, String userId, @DrawableRes int resId) {
        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId), userId, new Integer(resId)}, this, changeQuickRedirect, false, 2149, new Class[]{Integer.TYPE, String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Decoded through the AppContext resources, not this view's context. A resource that does
        // not decode to a bitmap gives null, handled as above.
        Bitmap bitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), resId);

        loadCustomImage(adSlotId, userId, bitmap);
    }


    /**
     * 加载广告
     */
    private void requestAd(final int adSlotId, final String userId) {

        if (PatchProxy.proxy(new Object[]{new Integer(adSlotId), userId}, this, changeQuickRedirect, false, 2150, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        try {

            //当前槽位曝光次数
            int slotExpCount = FoxBaseSPUtils.getInstance().getInt("dobber_exposure_count", 1);

            // The shared "dobber_exposure_count" key is one counter for all instances and slots.
            // The stored value is advanced while the request carries the value read before it. The
            // first call sends 1 and stores 2. This runs before validation, so a call rejected
            // with 101 still uses up a count.
            FoxBaseSPUtils.getInstance().setInt("dobber_exposure_count", slotExpCount + 1);


            // Stops any plush or interstitial animation from the previous ad before the view is
            // hidden for the new request.
            stopAnimation();
            FoxBaseLogUtils.d("FoxWallView——>loadAdRequest->start");

            setVisibility(GONE);
            // Credentials from setConfigInfo win. The StringUtils defaults are used only when
            // either one is empty.
            if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                this.appKey = StringUtils.getAppKey();
                this.appSecret = StringUtils.getAppSecret();
            }

            // A slot id of 0 is rejected before the credential check, with the same code 101 and
            // message.
            if (adSlotId == 0) {
                if (listener != null) {
                    listener.onFailedToReceiveAd(101, "adslot_id或appKey或appSecret参数为空");
                }
                return;
            }

            if (StringUtils.isEmpty(appKey) || StringUtils.isEmpty(appSecret)) {
                if (listener != null) {
                    listener.onFailedToReceiveAd(101, "adslot_id或appKey或appSecret参数为空");
                }
                return;
            }

            FoxBaseLogUtils.d("FoxWallView——>loadAdRequest");

            slotId = adSlotId;
            // md is derived from the slot id by StringUtils.encode and is both signed and sent, so
            // the signed and sent values always match.
            md = StringUtils.encode(String.valueOf(slotId));
            // Math.random() is in [0,1), so the nonce is a six-digit value from 100000 to 999999.
            // For example, 0.5 gives 5.5 × 100000 = 550000.
            nonce = (int) ((Math.random() * 9 + 1) * 100000);
            timestamp = System.currentTimeMillis();

            // The fields are joined in a fixed order. The secret appears only in this string and
            // is never added as a request param, unlike appKey.
            String signeString = "appSecret=" + appSecret + "&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp;

            signature = StringUtils.sign(signeString);

            deviceId = StringUtils.getDeviceId();

            final com.bravavik.android.base.okgo.request.b request = OkGo.b(AutoConfig.getConfigHostUrl());
            request.params("adslotId", adSlotId)
                    .params("appKey", appKey)
                    .params("md", md)
                    .params("timestamp", timestamp)
                    .params("nonce", nonce)
                    .params("signature", signature)
                    .params("isimageUrl", "1")

                    .params("sourceType", "1")
                    .params("device_id", deviceId)
                    .params("deviceSlotExpCount", slotExpCount)
                    .params("slotAccessType", 0);

            // userId is sent only when non-empty, so "" from loadAd(int) leaves the param out.
            if (!StringUtils.isEmpty(userId)) {
                request.params("userId", userId);
            }

            // The callback captures adSlotId, so onServingDataCorrect reports with the id of its
            // own request even if slotId changes later.
            request.execute(new ServingCallback(useCustomImage) {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean dataBean) {
                    if (PatchProxy.proxy(new Object[]{dataBean}, this, changeQuickRedirect, false, 2162, new Class[]{FoxResponseBean.DataBean.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    adData = dataBean;

                    // The served type chooses the branch here and, later, the layout in
                    // applyLayoutForType once the image finishes loading.
                    interactiveType = dataBean.getTheoryInteractiveType();
                    final List<String> imageUrlList = dataBean.getImageUrlList();
                    clicked = false;

                    //启动轮播图
                    if (interactiveType == 3) {


                        final int intervalSender = dataBean.getIconPlayInterval();
                        // A negative interval becomes 0, and other values are multiplied by 1000:
                        // 3 becomes 3000.
                        final int interval = intervalSender < 0 ? 0 : intervalSender * 1000;

                        cycleViewPager.startAutoRotation(interval);

                        setVisibility(VISIBLE);

                        if (null != adImage) {
                            adImage.setVisibility(GONE);
                        }


                        if (cycleViewPager != null) {

                            cycleViewPager.setVisibility(VISIBLE);

                            // The carousel path never loads adImage, so the exposure report and
                            // onReceiveAd come from the carousel's own onLoaded callback.
                            loadRotationImages(imageUrlList);

                        }
                    } else {

                        if (cycleViewPager != null) {
                            cycleViewPager.setVisibility(GONE);
                        }


                        // Applies only to non-carousel ads. A URL that already has a query gets
                        // "&userId=u"; one without gets "?userId=u". Each served response starts
                        // from fresh data, so the id is not appended twice.
                        if (!StringUtils.isEmpty(FoxWallView.this.userId)) {
                            if (dataBean.getActivityUrl().contains("?")) {
                                adData.setActivityUrl(dataBean.getActivityUrl() + "&userId=" + FoxWallView.this.userId);
                            } else {
                                adData.setActivityUrl(dataBean.getActivityUrl() + "?userId=" + FoxWallView.this.userId);
                            }
                        }

                        if (null != adImage) {
                            adImage.setVisibility(VISIBLE);

                            adImage.setBackgroundDrawable(null);

                            // An sckId of 0 means local material. A custom bitmap wins over a
                            // custom URL. If neither is present, the listener gets error 201. A URL
                            // load clears the bitmap; a file or bitmap load leaves the URL.
                            if (dataBean.getSckId() == 0) {
                                if (customBitmap != null) {
                                    adImage.setImageSrc(customBitmap);
                                } else if (!StringUtils.isEmpty(customImageUrl)) {
                                    adImage.loadImage(customImageUrl, R.drawable.default_image_background);
                                } else if (listener != null) {
                                    listener.onFailedToReceiveAd(201, "使用本地素材，但提供的素材资源路径不正确!");
                                }
                            } else {

                                // The first list entry is checked, but the URL loaded is
                                // dataBean.getImageUrl(), passed through UrlUtils.formatUrl.
                                if (!TextUtils.isEmpty(imageUrlList.get(0))) {
                                    adImage.loadImage(UrlUtils.formatUrl(dataBean.getImageUrl()), R.drawable.default_image_background);
                                }
                            }
                        }

                        // Close button and ad icon visibility follow the served flags only for
                        // non-carousel ads. The carousel branch leaves them as they were.
                        if (null != closeButton) {
                            closeButton.setVisibility(dataBean.isVisibleOfCloseButton() ? VISIBLE : GONE);
                        }

                        if (null != adIcon) {
                            adIcon.setVisibility(dataBean.isVisibleOfIcon() ? VISIBLE : GONE);
                        }
                    }

                    // Sends the URL after any userId was added, together with this request's slot
                    // id.
                    AdReportUtils.reportActivityUrl(String.valueOf(adSlotId), adData.getActivityUrl());
                }

                @Override
                public void onServingDataError(int errorCode, String msg) {

                    if (PatchProxy.proxy(new Object[]{new Integer(errorCode), msg}, this, changeQuickRedirect, false, 2163, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // Server or parse errors pass through with their own code. Local failures use
                    // 101, 201 and 300.
                    if (null != listener) {
                        listener.onFailedToReceiveAd(errorCode, msg);
                    }
                }
            });

        } catch (Exception e) {

            // Code 300 covers any exception thrown while building or starting the request. The
            // view has already been set GONE by then.
            if (listener != null) {
                listener.onFailedToReceiveAd(300, e.getMessage());
            }

        }
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2151, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        try {

            // ViewUtils.animating and ViewUtils.animator are static, so this also ends an
            // animation started by another FoxWallView.
            ViewUtils.animating = false;

            ViewUtils.clearAnimation(adImage);
            ViewUtils.clearAnimation(plushImage);

            ViewUtils.animator.end();

        } catch (Exception e) {
        }

        // Outside the try, so the plush image is hidden even when clearing the animations throws.
        plushImage.setVisibility(GONE);

    }

    /**
     * 按照特定类型展示广告样式
     */
    private void applyLayoutForType() {

        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2152, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Types -1 and 0 share the default layout. Type 3 leaves actualInteractiveType alone
        // because loadRotationImages already set it to 3. Any other value also leaves the previous
        // actualInteractiveType, which the exposure report then sends.
        switch (interactiveType) {

            case -1:
                actualInteractiveType = 0;
                applyDefaultLayout();
                break;
            //正常显示
            case 0:
                actualInteractiveType = 0;
                applyDefaultLayout();
                break;

            //全屏展示
            case 1:
                actualInteractiveType = 1;
                showPlush();
                break;

            //插屏展示
            case 2:
                actualInteractiveType = 2;
                showFullImage();
                break;
            case 3:
                break;
        }

    }


    /**
     * 默认展示
     */
    private void applyDefaultLayout() {

        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2153, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // These are this view's own params, not adContainer's. They must already exist, which
        // means the view has been added to a parent before the image finishes.
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = layoutWidth > 0 ? dpToPx(layoutWidth) : (int) layoutWidth;
        layoutParams.height = layoutHeight > 0 ? dpToPx(layoutHeight) : (int) layoutHeight;

        setLayoutParams(layoutParams);
    }


    /**
     * 全屏弹窗展示
     */
    private void showPlush() {

        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2154, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The plush frame is a fixed drawable stretched with FIT_XY to the size computed below.
        plushImage.setImageResource(R.drawable.fox_dobber_plush01_icon);
        plushImage.setScaleType(ImageView.ScaleType.FIT_XY);

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Explicit plush sizes win. Otherwise the plush takes the full layout width and 0.7 of the
        // layout height. With a 100×100 dp layout and no plush attributes, it is dpToPx(100) wide
        // and (int)(dpToPx(100) × 0.7) high.
        layoutParams.width = plushWidth > 0 ? dpToPx(plushWidth) : (layoutWidth > 0 ? dpToPx(layoutWidth) : (int) layoutWidth);
        layoutParams.height = plushHeight > 0 ? dpToPx(plushHeight) : (layoutHeight > 0 ? (int) (dpToPx(layoutHeight) * 0.7) : (int) layoutHeight);

        plushImage.setLayoutParams(layoutParams);

        plushImage.setVisibility(VISIBLE);
        final ViewGroup.LayoutParams adContainerParams = getLayoutParams();

        if (null != adContainerParams) {
            // The view itself is enlarged by 1.4 in dp, so 100×100 dp becomes dpToPx(140) on each
            // side. Non-positive sizes pass through as wrap_content or their cast value.
            adContainerParams.width = layoutWidth > 0 ? dpToPx((float) (layoutWidth * 1.4)) : (int) layoutWidth;
            adContainerParams.height = layoutHeight > 0 ? dpToPx((float) (layoutHeight * 1.4)) : (int) layoutHeight;
            setLayoutParams(adContainerParams);
        }

        // Passes 72% of the plush width and 82% of its height, taken from the params just
        // computed.
        ViewUtils.startScaleAnimation(plushImage, 0.7f, layoutParams.width * 0.72f, layoutParams.height * 0.82f);

    }


    /**
     * 插屏弹窗展示
     */
    private void showFullImage() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2155, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Sets the shared static flag that stopAnimation clears on the next request.
        ViewUtils.animating = true;

        // Unlike showPlush, this has no null check; a view without layout params throws, and
        // finish() catches it.
        final ViewGroup.LayoutParams adContainerParams = getLayoutParams();
        adContainerParams.width = layoutWidth > 0 ? dpToPx(layoutWidth) : (int) layoutWidth;
        adContainerParams.height = layoutHeight > 0 ? dpToPx(layoutHeight) : (int) layoutHeight;
        setLayoutParams(adContainerParams);

        ViewUtils.startInterstitialAnimation(adImage, 0, null);
    }


    /**
     * 轮播图展示
     */
    private void loadRotationImages(List<String> rotationImages) {

        if (PatchProxy.proxy(new Object[]{rotationImages}, this, changeQuickRedirect, false, 2156, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        // Setting the type here, before loading, means the carousel's exposure report in onLoaded
        // already carries 3.
        actualInteractiveType = 3;

        // Item taps go through the same onClick as the single image, so they share the adData
        // check and the once-per-ad click report.
        cycleViewPager.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2164, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                FoxWallView.this.onClick(v);
            }
        });

        // Uses the application context kept from the constructor, not this view's context.
        cycleViewPager.loadRemoteImage(appContext, rotationImages, new FoxCycleViewPager.LoadListener() {
            @Override
            public void onLoaded() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2165, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Exposure is reported before the listener hears onReceiveAd and onAdExposure, the
                // same order as the single-image finish().
                reportAction(0);
                if (listener != null) {
                    listener.onReceiveAd();
                    listener.onAdExposure();
                }
            }

            @Override
            public void onLoadFailed() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2166, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (listener != null) {

                    listener.onLoadFailed();
                }
            }
        });
    }

    /**
     * 上报事件
     */
    private void reportAction(final int action) {

        if (PatchProxy.proxy(new Object[]{new Integer(action)}, this, changeQuickRedirect, false, 2157, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        ArrayMap<String, String> ext = new ArrayMap<>();
        // "0" matches the slotAccessType param that requestAd sends.
        ext.put("slotAccessType", "0");
        ext.put("actualInteractiveType", String.valueOf(actualInteractiveType));
        // The action is 0 for exposure and 1 for click. adData is the latest served bean, so a
        // report after a new response carries the new data.
        AdEventReporter.report(slotId, action, adData, ext);

    }

    /**
     * dp 转 px
     */
    private int dpToPx(float dp) {
        // When PatchProxy handles the call, its result is unboxed as the pixel value instead of
        // calling DensityUtils.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Float(dp)}, this, changeQuickRedirect, false, 2158, new Class[]{Float.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }
        // Converts with this view's context through DensityUtils.
        return DensityUtils.dpToPx(getContext(), dp);
    }

}
