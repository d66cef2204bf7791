/*
 * Shows a floating ad pinned to the bottom-right corner of its parent and drives it through load,
 * display, interaction and reporting. A load call resets layout and animation state, bumps a
 * stored exposure counter and asks AdBase.loadAdRequest for data; bindAdData then picks a
 * presentation from the theoretical interactive type: a carousel for 3, a swipe-to-expand icon
 * with an auto-collapse countdown for 4, or a single icon otherwise. Once images load, the view is
 * shown, the type's layout is applied, an exposure (type 0) is reported and mFoxListener is told.
 * A click opens FoxActivity and reports type 1 once per bound ad. The view registers itself in
 * CallbackRegistry under a random viewId, so FoxActivity events come back through update;
 * setParams must run before loading for the sizes used by types 4 and the default layout.
 */
package com.bravavik.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 悬浮窗
 */
public class FoxWallView extends AdBase implements View.OnClickListener, FoxEventObserver, Serializable {
    /**
     * Single-image ad view whose load callback drives exposure reporting; destroy sets it to null,
     * which is why several later uses check it first.
     */
    private FoxImageView iconImage;
    private RelativeLayout container;
    /**
     * Used only when the interactive type is 3, to rotate several images.
     */
    private FoxCycleViewPager cycleViewPager;
    private ImageView closeButton;
    private ImageView adImage;
    /**
     * Overlay image shown with a pulsing animation for interactive type 1 and hidden again by
     * resetState.
     */
    private ImageView plushImage;
    private int wallShape;
    /**
     * Starts as ViewGroup.LayoutParams.WRAP_CONTENT, so when no dp size is parsed, the (int) casts
     * in the layout methods yield wrap_content.
     */
    private float widthDp = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Parsed from the layout_height attribute in XML, with the same wrap_content fallback as
     * widthDp.
     */
    private float heightDp = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Read from the plush_width and plush_height attributes in dp, defaulting to -1 there and to 0
     * in the programmatic constructor; only values above 0 override the plush size.
     */
    private int plushWidth;
    private int plushHeight;

    /**
     * Stays -1 until ad data is bound, then holds getTheoryInteractiveType; it selects the branch
     * in bindAdData and applyInteractiveType, and expand acts only when it is 4.
     */
    private int interactiveType = -1;
    //实际上报的互动类型
    private int actualInteractiveType = 0;
    /**
     * Null until the first successful response, so onClick ignores clicks before an ad is bound.
     */
    private FoxResponseBean.DataBean adData;

    private int adSlot;
    private String userId;
    /**
     * Random UUID that keys this view in CallbackRegistry, is handed to FoxActivity so its events
     * route back here, and is used as the preference key that stores the slot on click.
     */
    private String viewId;
    /**
     * Reset to false each time bindAdData runs, so the click report goes out once per bound ad
     * however often it is clicked.
     */
    private boolean clicked = false;
    /**
     * Weak reference to the FoxActivity announced through update with the activity key;
     * sendMessage goes through it.
     */
    private WeakReference<FoxActivity> activityRef;

    /**
     * The countdown runs on a scheduler thread, so hideRunnable is posted here to touch views on
     * the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable hideRunnable;
    /**
     * Milliseconds left before the expanded ad collapses; expand sets 3000 and each 100 ms tick
     * subtracts 100, so it reaches exactly 0 after 30 ticks. Access is guarded by synchronizing on
     * this view.
     */
    private int countdownMillis = -1;
    private ScheduledExecutorService scheduler;
    /**
     * 0 means collapsed or idle, 1 expanding or expanded, 2 collapsing; volatile because the
     * scheduler thread reads it.
     */
    private volatile int animState;
    /**
     * Start value for the expand animator; the collapse listener puts it back to 0 when the height
     * reaches 0.
     */
    private int animOffset;
    /**
     * wallSize, iconSize and baseHeight are dp values from setParams that size the default and
     * interactive layouts and both animators.
     */
    private int wallSize;
    private int iconSize;
    private int baseHeight;

    /**
     * Rebuilt on every expand, while collapseAnimator is built once and reused.
     */
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    /**
     * Custom image used when the served ad has sckId 0; it takes priority over customImageUrl.
     */
    private Bitmap customBitmap;
    private String customImageUrl;


    /**
     * Application context passed to the carousel loader instead of the view's own context.
     */
    private Context appContext;

    /**
     * With no attributes, widthDp and heightDp stay wrap_content and the plush sizes stay 0, which
     * the size checks treat like unset values.
     */
    public FoxWallView(Context context, int wallShape) {
        super(context);
        this.wallShape = wallShape;
        appContext = context.getApplicationContext();
        initView(context);
    }

    public FoxWallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before initView because initView sizes the container from widthDp and
     * heightDp.
     */
    public FoxWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appContext = context.getApplicationContext();
        loadAttributes(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Reads the custom attributes, then scans the raw layout_width and layout_height strings to
     * pull out a dp number, since a TypedArray would not give the written text. For example,
     * "120dp" is cut at its first "d" to "120" and parsed to 120f.
     */
    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray tArr = context.obtainStyledAttributes(attrs, R.styleable.FoxWallView, defStyleAttr, 0);
        wallShape = tArr.getInt(R.styleable.FoxWallView_wall_shape, 0);
        plushWidth = tArr.getInt(R.styleable.FoxWallView_plush_width, -1);
        plushHeight = tArr.getInt(R.styleable.FoxWallView_plush_height, -1);
        String width = "";
        String height = "";
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("layout_height".equals(name)) {
                height = attrs.getAttributeValue(i);
            } else if ("layout_width".equals(name)) {
                width = attrs.getAttributeValue(i);
            }
        }
        // A value with no "d", such as "wrap_content", an absent attribute or "80px", makes
        // substring(0, -1) throw; the error is reported and the text kept, and parsing it below
        // then fails too, so the size stays wrap_content.
        try {
            width = width.substring(0, width.indexOf("d"));
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
        try {
            height = height.substring(0, height.indexOf("d"));
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
        if (!DeviceInfoUtils.isStringEmpty(width)) {
            try {
                widthDp = Float.parseFloat(width);
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
            }
        }
        if (!DeviceInfoUtils.isStringEmpty(height)) {
            try {
                heightDp = Float.parseFloat(height);
            } catch (Exception e) {
                CrashHandler.reportCachedError(e);
            }
        }
        // TypedArray must be recycled after use; the raw AttributeSet scan above does not depend
        // on it.
        tArr.recycle();
    }

    /**
     * Registers for callbacks first, inflates the layout into this view, then keeps everything
     * hidden until an image finishes loading or bindAdData shows it.
     */
    private void initView(Context context) {
        viewId = UUID.randomUUID().toString();
        CallbackRegistry.getInstance().addListener(viewId, this);
        View rootView = View.inflate(context, R.layout.fox_wall_view, this);
        closeButton = rootView.findViewById(R.id.iv_close);
        adImage = rootView.findViewById(R.id.iv_ad);
        plushImage = rootView.findViewById(R.id.iv_plush);
        container = rootView.findViewById(R.id.rl_ad_container);
        iconImage = rootView.findViewById(R.id.iv_icon_image);
        cycleViewPager = rootView.findViewById(R.id.fox_cycle_vp);
        setVisibility(GONE);

        int w = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int h = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Only a parsed positive dp value gives a fixed size; the -2 default stays wrap_content.
        if (widthDp > 0) {
            w = dpToPx(widthDp);
        }
        if (heightDp > 0) {
            h = dpToPx(heightDp);
        }
        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(w, h);
        containerLp.width = w;
        containerLp.height = h;
        //右下角
        containerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.setLayoutParams(containerLp);
        //点击跳转
        iconImage.setOnClickListener(this);
        // Closing only notifies the listener and hides the view; it does not unregister or stop
        // timers, which destroy does.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mFoxListener) {
                    mFoxListener.onCloseClick();
                    FoxBaseLogUtils.d("FoxWallView——>onCloseClick");
                }
                FoxWallView.this.setVisibility(GONE);
            }
        });

        //监听图片加载回调
        FoxImageLoaderCalback imageLoadListener = new FoxImageLoaderCalback() {

            // Runs when the icon image finishes loading: shows the view, resizes it for the
            // interactive type, reports exposure, then fires onReceiveAd and onAdExposure in that
            // order.
            @Override
            public void finish() {
                try {
                    if (iconImage != null) {
                        setVisibility(VISIBLE);
                    }
                    // Must run before reportEvent so the report carries the actualInteractiveType
                    // this call sets.
                    applyInteractiveType();
                    reportEvent(0);
                    if (null != mFoxListener) {
                        mFoxListener.onReceiveAd();
                        mFoxListener.onAdExposure();
                        FoxBaseLogUtils.d("FoxWallView——>onReceiveAd");
                        FoxBaseLogUtils.d("FoxWallView——>onAdExposure");
                    }
                } catch (Exception e) {
                    CrashHandler.reportCachedError(e);
                    e.printStackTrace();
                }

            }

            // Image failure only notifies the listener; the view stays in whatever visibility
            // bindAdData left it.
            @Override
            public void failed() {
                if (null != mFoxListener) {
                    mFoxListener.onLoadFailed();
                    FoxBaseLogUtils.d("FoxWallView——>onLoadFailed");
                }
            }

        };
        iconImage.setLoadCallback(imageLoadListener);
    }

    /**
     * 设置悬浮窗外形相关参数
     */
    public void setParams(int iconSize, int wallSize, int baseHeight) {
        this.iconSize = iconSize;
        this.wallSize = wallSize;
        this.baseHeight = baseHeight;

    }

    /**
     * 处理触摸事件，纵向滑动超过200像素时展开
     */
    public void setMotionEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            //记录按下坐标
            touchDownX = motionEvent.getX();
            touchDownY = motionEvent.getY();
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            float offset = Math.abs(motionEvent.getY() - touchDownY);
            if (offset > 200) {
                expand();
            }
        }
    }

    /**
     * Both helpers convert dp to pixels through DensityUtils; the int variant serves callers that
     * already hold whole-number dp.
     */
    private int dpToPx(float dp) {
        return DensityUtils.dp2px(getContext(), dp);
    }

    private int dpToPxInt(int dp) {
        return DensityUtils.dp2px(getContext(), dp);
    }

    /**
     * Uses an empty user id, so the default branch of bindAdData appends no userId to the landing
     * URL.
     */
    public void loadAd(int slot) {
        adSlot = slot;
        userId = "";
        requestAd(slot, userId);
    }

    /**
     * 加载广告
     *
     * @param slot   广告位id
     * @param userId 项目用户id
     */
    public void loadAd(int slot, String userId) {
        requestAd(slot, userId);
    }

    /**
     * Unregisters from CallbackRegistry so update stops receiving events, cancels the icon load
     * and animations, stops the carousel, removes the child views, drops any pending hide and
     * shuts the countdown scheduler; any exception is reported rather than thrown.
     */
    public void destroy() {
        try {
            FoxBaseLogUtils.d("FoxWallView——>destroy");
            CallbackRegistry.getInstance().removeListener(viewId, this);
            if (iconImage != null) {
                ViewAnimUtils.clearAnimations(iconImage);
                iconImage.cancelLoad(true);
                iconImage = null;
            }
            if (null != cycleViewPager) {
                cycleViewPager.stopAutoRotation();
            }
            ViewAnimUtils.clearAnimations(plushImage);
            ViewAnimUtils.clearAnimations(this);
            removeAllViews();
            mainHandler.removeCallbacks(hideRunnable);
            scheduler.shutdown();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    /**
     * Shared by the icon and carousel items. It notifies the listener, stores the slot under
     * viewId in preferences, and opens FoxActivity with viewId so that activity's events reach
     * update.
     */
    @Override
    public void onClick(View view) {
        try {
            if (null != adData) {
                if (null != mFoxListener) {
                    mFoxListener.onAdClick();
                }
                if (!DeviceInfoUtils.isStringEmpty(viewId)) {
                    FoxBaseSPUtils.getInstance().setString(viewId, "" + adSlot);
                }
                String url = adData.getActivityUrl();
                FoxBaseLogUtils.d("FoxWallView——>onAdClick:url——>" + (url));
                // The landing URL may already carry a userId parameter added in bindAdData.
                FoxActivity.startWithUrl(getContext(), viewId,
                        UrlUtils.withHttpPrefix(url), FoxSDKType.FOX_WALL_VIEW.getCode());
                // Only the first click after each bind reports event type 1.
                if (!clicked) {
                    reportEvent(1);
                    clicked = true;
                }
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }


    /**
     * Forwards to the FoxActivity last announced through update; with none announced it does
     * nothing, and failures are reported instead of thrown.
     */
    public void sendMessage(int type, String msg) {
        try {
            if (null != activityRef) {
                activityRef.get().sendMessage(type, msg);
            }
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
            e.printStackTrace();
        }
    }

    /**
     * Keys are matched with contains, not equality. A close key does not return, so it is then
     * checked against the activity key too; a message key returns after dispatch.
     */
    @Override
    public void update(String key, Object arg) {
        try {
            if (DeviceInfoUtils.isStringEmpty(key)) {
                return;
            }
            if (key.contains("key_ad_clos") && mFoxListener != null && arg instanceof String) {
                mFoxListener.onAdActivityClose((String) arg);
            }
            if (key.contains("key_ad_message")) {
                if (mFoxListener != null && arg instanceof MessageData) {
                    mFoxListener.onAdMessage((MessageData) arg);
                }
                return;
            }
            if (!key.contains("key_activity_example")) {
                return;
            }
            // The cast throws if arg is not a FoxActivity; the catch reports it and keeps the
            // previous reference.
            activityRef = new WeakReference<>((FoxActivity) arg);
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

    /**
     * Strings starting with http are kept as a remote URL, anything else is decoded as a local
     * file path; an empty string skips the request entirely. The custom image is used only when
     * the served ad has sckId 0.
     */
    public void loadCustomImage(int adSlot, String userId, String imageUrlOrLocalPath) {
        if (DeviceInfoUtils.isStringEmpty(imageUrlOrLocalPath)) {//无图片直接跳过
            return;
        }
        if (imageUrlOrLocalPath.startsWith("http") || imageUrlOrLocalPath.startsWith("https")) {
            customImageUrl = imageUrlOrLocalPath;
            // Cleared because bindAdData prefers a bitmap over the URL.
            customBitmap = null;
        } else {
            // decodeFile returns null for an unreadable file; customImageUrl is left as it was
            // here, so a URL set by an earlier call can still be used.
            customBitmap = BitmapFactory.decodeFile(imageUrlOrLocalPath);
        }
        requestAd(adSlot, userId);
    }

    /**
     * Stores the bitmap and requests an ad; a null bitmap leaves only customImageUrl for a
     * custom-image ad.
     */
    public void loadCustomImage(int adSlot, String userId, Bitmap bitmap) {
        customBitmap = bitmap;
        requestAd(adSlot, userId);
    }


    /**
     * Decodes the drawable through the SDK context and delegates to the bitmap overload.
     */
    public void loadCustomImage(int adSlot, String userId, @DrawableRes int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(FoxBaseSdk.getContext().getResources(), resId);
        loadCustomImage(adSlot, userId, bitmap);
    }


    /**
     * Puts the container and icon back to a square of wallSize dp, or wrap/match when wallSize is
     * 0, and undoes the margins, hidden views and 0.5 alpha that applyInteractiveLayout sets. For
     * example, wallSize 60 makes both 60 dp square.
     */
    private void applyDefaultLayout() {
        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int w = wallSize > 0 ? dpToPx(wallSize) : RelativeLayout.LayoutParams.WRAP_CONTENT;
        int h = wallSize > 0 ? dpToPx(wallSize) : RelativeLayout.LayoutParams.WRAP_CONTENT;
        containerLp.width = w;
        containerLp.height = h;
        containerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.setLayoutParams(containerLp);

        RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();
        int width = wallSize > 0 ? dpToPx(wallSize) : RelativeLayout.LayoutParams.MATCH_PARENT;
        int height = wallSize > 0 ? dpToPx(wallSize) : RelativeLayout.LayoutParams.MATCH_PARENT;
        iconLp.width = width;
        iconLp.height = height;

        iconImage.setLayoutParams(iconLp);
        RelativeLayout.LayoutParams adLp = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        adLp.bottomMargin = 0;
        adImage.setLayoutParams(adLp);
        RelativeLayout.LayoutParams closeLp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeLp.topMargin = 0;
        closeButton.setLayoutParams(closeLp);
        closeButton.setVisibility(VISIBLE);
        adImage.setVisibility(VISIBLE);
        iconImage.setAlpha(1f);
    }

    /**
     * Built once and reused; it shrinks from baseHeight over 450 ms, and when the animated value
     * hits 0 it sets animState to 0, which makes the countdown ticks skip again.
     */
    private void createCollapseAnimator() {
        if (null != collapseAnimator) {
            return;
        }
        collapseAnimator = ViewAnimUtils.createShrinkAnimator(baseHeight, 450);
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewAnimUtils.updateViewSize(getContext(), animation, iconImage, baseHeight, iconSize, wallSize);
                int height = (Integer) animation.getAnimatedValue();
                if (height == 0) {
                    animState = 0;
                    animOffset = 0;
                }
            }
        });
    }

    /**
     * Built fresh each time, from animOffset to baseHeight over 450 ms; the ad image and close
     * button reappear only once the full height is reached.
     */
    private void createExpandAnimator() {
        expandAnimator = ViewAnimUtils.createAnimator(animOffset, baseHeight, 450);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewAnimUtils.updateViewSize(getContext(), animation, iconImage, baseHeight, iconSize, wallSize);
                int height = (Integer) animation.getAnimatedValue();
                if (height == baseHeight) {
                    adImage.setVisibility(VISIBLE);
                    closeButton.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Started once per view. Every 100 ms on a scheduler thread it counts down while expanded or
     * collapsing, and at zero posts hideRunnable, which hides the ad and close button, starts the
     * collapse and sets animState to 2.
     */
    private void startCountdown() {
        if (scheduler != null) {
            return;
        }
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                adImage.setVisibility(INVISIBLE);
                closeButton.setVisibility(INVISIBLE);
                collapseAnimator.start();
                animState = 2;
            }
        };
        scheduler = Executors.newScheduledThreadPool(2);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (animState == 0) {
                    return;
                }
                synchronized (FoxWallView.this) {
                    countdownMillis -= 100;
                    if (countdownMillis == 0) {
                        // The counter is reset to 3000 right after posting, so another hide can
                        // only come after a further 3 seconds.
                        mainHandler.post(hideRunnable);
                        countdownMillis = 3000;
                    }
                }
            }
        }, 100, 100, TimeUnit.MILLISECONDS);
    }

    private float touchDownX;
    private float touchDownY;

    /**
     * Each swipe resets the countdown to 3000 first, so swiping while expanded keeps it open
     * longer. An expanded view returns there; a collapsing one has its collapse cancelled and
     * expands again.
     */
    private void expand() {
        if (interactiveType != 4) {
            return;
        }
        synchronized (this) {
            countdownMillis = 3000;
        }
        if (animState == 1) {
            return;
        }
        if (animState == 2) {
            collapseAnimator.cancel();
        }
        createExpandAnimator();
        expandAnimator.start();
        animState = 1;
    }

    /**
     * Starts the countdown, builds the collapse animator, and lays out a container wallSize wide
     * and baseHeight + wallSize/2 tall; for example, wallSize 60 and baseHeight 100 give 60 x 130
     * dp. The icon sits bottom-right at iconSize and half opacity, and the ad image sits 6 dp
     * above it (46 dp when iconSize is 40).
     */
    private void applyInteractiveLayout() {
        startCountdown();
        createCollapseAnimator();

        RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        containerLp.width = dpToPxInt(wallSize);
        containerLp.height = dpToPxInt((int) (baseHeight + wallSize * 0.5));
        container.setLayoutParams(containerLp);

        RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) iconImage.getLayoutParams();
        iconLp.width = dpToPxInt(iconSize);
        iconLp.height = dpToPxInt(iconSize);
        iconLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        iconImage.setLayoutParams(iconLp);
        iconImage.setAlpha(0.5f);

        RelativeLayout.LayoutParams adLp = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        adLp.bottomMargin = dpToPx(6 + iconSize);
        adImage.setLayoutParams(adLp);
        RelativeLayout.LayoutParams closeLp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeLp.topMargin = dpToPx(3);
        closeButton.setLayoutParams(closeLp);
    }

    /**
     * Order matters: reset the layout, store slot and user, bump the stored exposure count, clear
     * animation state and hide, then request. The count sent is the value before the increment, so
     * the first request ever sends 1.
     */
    private void requestAd(final int slot, final String userId1) {
        try {
            applyDefaultLayout();
            adSlot = slot;
            userId = userId1;
            int dobberExposureCount = FoxBaseSPUtils.getInstance().getInt("dobber_exposure_count", 1);
            FoxBaseSPUtils.getInstance().setInt("dobber_exposure_count", dobberExposureCount + 1);
            resetState();
            FoxBaseLogUtils.d("FoxWallView——>loadAdRequest->start");
            setVisibility(GONE);

            Map<String, String> requestParameter = new HashMap<>();
            requestParameter.put("deviceSlotExpCount", Integer.toString(dobberExposureCount));
            requestParameter.put("slotAccessType", "0");
            requestParameter.put("slotSceneType", Integer.toString(FoxSDKType.FOX_WALL_VIEW.getCode()));


            // On success the data is bound; on error only the base class handling runs, so the
            // view stays hidden.
            loadAdRequest(slot, userId1, false, requestParameter, new ServingCallback() {
                @Override
                public void onServingDataCorrect(FoxResponseBean.DataBean dataBean) {
                    super.onServingDataCorrect(dataBean);
                    bindAdData(dataBean);
                }

                @Override
                public void onServingDataError(int code, String errText) {
                    super.onServingDataError(code, errText);
                }
            });
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
    }

    /**
     * Stores the ad and branches on the theoretical type: carousel for 3, interactive expand
     * layout for 4, single icon otherwise. Each branch resets clicked, and every branch ends by
     * preloading the landing URL.
     */
    private void bindAdData(FoxResponseBean.DataBean dataBean) {
        adData = dataBean;
        interactiveType = adData.getTheoryInteractiveType();
        List<String> imageUrlList = adData.getImageUrlList();
        if (interactiveType == 3) {
            clicked = false;
            // The server interval is in seconds and is turned into milliseconds, for example 5
            // becomes 5000; negative values become 0.
            int iconPlayInterval = adData.getIconPlayInterval();
            if (iconPlayInterval < 0) {
                iconPlayInterval = 0;
            } else {
                iconPlayInterval = iconPlayInterval * 1000;
            }
            cycleViewPager.startAutoRotation(iconPlayInterval);
            // The carousel is shown at once, but exposure is reported only when loadCarouselImages
            // hears that its images have loaded.
            setVisibility(VISIBLE);
            if (null != iconImage) {
                iconImage.setVisibility(GONE);
            }
            if (null != cycleViewPager) {
                cycleViewPager.setVisibility(VISIBLE);
                loadCarouselImages(imageUrlList);
            }
        } else if (interactiveType == 4) {
            //设置滑动基础Layout
            setVisibility(VISIBLE);
            iconImage.setVisibility(VISIBLE);
            adImage.setVisibility(INVISIBLE);
            closeButton.setVisibility(INVISIBLE);
            applyInteractiveLayout();
            clicked = false;
            // sckId 0 asks for the custom image: the bitmap first, then the URL, otherwise the
            // listener gets INVALID_CUSTOM_IMAGE_URI.
            if (adData.getSckId() == 0) {//加载自定义图片
                if (customBitmap != null) {
                    iconImage.setImageSrc(customBitmap);
                } else if (!DeviceInfoUtils.isStringEmpty(customImageUrl)) {
                    iconImage.loadImage(customImageUrl, R.drawable.default_image_background);
                } else {
                    if (null != mFoxListener) {
                        mFoxListener.onFailedToReceiveAd(FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getCode(), FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getMessage());
                    }
                }
            } else {
                // Only the first image list entry is tested for emptiness; the image loaded is
                // getImageUrl() passed through UrlUtils.withHttpPrefix.
                if (!TextUtils.isEmpty(imageUrlList.get(0))) {
                    iconImage.loadImage(UrlUtils.withHttpPrefix(adData.getImageUrl()), R.drawable.default_image_background);
                }
            }
        } else {
            setVisibility(VISIBLE);
            if (null != cycleViewPager) {
                cycleViewPager.setVisibility(GONE);
            }
            if (!DeviceInfoUtils.isStringEmpty(userId)) {
                if (adData.getActivityUrl().contains("?")) {
                    adData.setActivityUrl(adData.getActivityUrl() + "&userId=" + Uri.encode(userId));
                } else {
                    adData.setActivityUrl(adData.getActivityUrl() + "?userId=" + Uri.encode(userId));
                }
            }
            clicked = false;
            if (null != iconImage) {
                iconImage.setVisibility(VISIBLE);
                // Clears any background left from an earlier ad before the new image is set.
                iconImage.setBackgroundDrawable(null);
                if (adData.getSckId() == 0) {//加载自定义图片
                    if (customBitmap != null) {
                        iconImage.setImageSrc(customBitmap);
                    } else if (!DeviceInfoUtils.isStringEmpty(customImageUrl)) {
                        iconImage.loadImage(customImageUrl, R.drawable.default_image_background);
                    } else {
                        if (null != mFoxListener) {
                            mFoxListener.onFailedToReceiveAd(FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getCode(), FoxSDKError.INVALID_CUSTOM_IMAGE_URI.getMessage());
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(imageUrlList.get(0))) {
                        iconImage.loadImage(UrlUtils.withHttpPrefix(adData.getImageUrl()), R.drawable.default_image_background);
                    }
                }
            }

            if (null != closeButton) {
                // The server flags decide whether the close button and ad label appear in this
                // branch.
                closeButton.setVisibility(adData.isVisibleOfCloseButton() ? VISIBLE : GONE);
            }
            if (null != adImage) {
                adImage.setVisibility(adData.isVisibleOfIcon() ? VISIBLE : GONE);
            }
        }
        //预加载Url
        BrowserUrlUtils.preloadUrl(Integer.toString(adSlot), adData.getActivityUrl(), FoxSDKType.FOX_WALL_VIEW.getCode());
    }

    /**
     * Turns off ViewAnimUtils.restartOnEnd, which applyImageLayout turns on, before clearing
     * animations, then hides the plush overlay, returns animState to 0 and drops any pending hide.
     */
    private void resetState() {
        try {
            ViewAnimUtils.restartOnEnd = false;
            ViewAnimUtils.clearAnimations(iconImage);
            ViewAnimUtils.clearAnimations(plushImage);
            ViewAnimUtils.animatorSet.end();
        } catch (Exception e) {
            CrashHandler.reportCachedError(e);
        }
        plushImage.setVisibility(GONE);
        animState = 0;
        mainHandler.removeCallbacks(hideRunnable);
    }

    /**
     * 应用互动类型
     */
    private void applyInteractiveType() {
        switch (interactiveType) {
            case -1:
            case 0:
                actualInteractiveType = 0;
                applyWrapLayout();
                break;
            case 1:
                actualInteractiveType = 1;
                applyPlushLayout();
                break;
            case 2:
                actualInteractiveType = 2;
                applyImageLayout();
                break;
            case 4:
                actualInteractiveType = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Sizes this whole view to the parsed dp values, or to wrap_content when none were parsed.
     */
    private void applyWrapLayout() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int width = widthDp > 0 ? dpToPx(widthDp) : (int) widthDp;
        int height = heightDp > 0 ? dpToPx(heightDp) : (int) heightDp;
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    /**
     * The plush size comes from the plush attributes, else the parsed view size, with height
     * scaled to 70% of heightDp in pixels, else wrap_content. The outer view grows to 1.4 times
     * the parsed size, for example 100 dp becomes 140 dp, and the pulse uses points at 72% and 82%
     * of the plush width and height.
     */
    private void applyPlushLayout() {
        plushImage.setImageResource(R.drawable.fox_dobber_plush01_icon);
        plushImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams plushLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int width = plushWidth > 0 ? dpToPx(plushWidth) : widthDp > 0 ? dpToPx(widthDp) : (int) widthDp;
        int height = plushHeight > 0 ? dpToPx(plushHeight) : heightDp > 0 ? (int) (dpToPx(heightDp) * 0.7) : (int) heightDp;
        plushLp.width = width;
        plushLp.height = height;
        plushImage.setLayoutParams(plushLp);
        plushImage.setVisibility(VISIBLE);

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Checked because getLayoutParams is null before this view is attached with parameters.
        if (null != lp) {
            int w = widthDp > 0 ? dpToPx((float) (widthDp * 1.4)) : (int) widthDp;
            int h = heightDp > 0 ? dpToPx((float) (heightDp * 1.4)) : (int) heightDp;
            lp.width = w;
            lp.height = h;
            setLayoutParams(lp);
        }
        ViewAnimUtils.startScalePulse(plushImage, 0.7f, plushLp.width * 0.72f, plushLp.height * 0.82f);

    }

    /**
     * Sets restartOnEnd so ViewAnimUtils can repeat the bounce, sizes the view like
     * applyWrapLayout, then starts the bounce on the icon.
     */
    private void applyImageLayout() {
        ViewAnimUtils.restartOnEnd = true;
        ViewGroup.LayoutParams lp = getLayoutParams();
        int width = widthDp > 0 ? dpToPx(widthDp) : (int) widthDp;
        int height = heightDp > 0 ? dpToPx(heightDp) : (int) heightDp;
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        ViewAnimUtils.playBounceAnimation(iconImage, 0, null);
    }

    /**
     * Sets the reported type to 3 and routes item clicks through onClick. Exposure and onReceiveAd
     * come from the carousel's load callback instead of the icon's.
     */
    private void loadCarouselImages(List<String> urlList) {
        actualInteractiveType = 3;
        //设置轮播图点击事件
        cycleViewPager.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FoxWallView.this.onClick(view);
            }
        });
        cycleViewPager.loadRemoteImage(appContext, urlList, new FoxCycleViewPager.OnImageLoadListener() {
            @Override
            public void onLoadFinish() {
                reportEvent(0);
                if (null != mFoxListener) {
                    mFoxListener.onReceiveAd();
                    mFoxListener.onAdExposure();
                }
            }

            @Override
            public void onLoadFailed() {
                if (null != mFoxListener) {
                    mFoxListener.onLoadFailed();
                }
            }
        });
    }

    /**
     * 上报事件，附带接入类型与实际互动类型
     *
     * @param type 上报类型
     */
    private void reportEvent(int type) {
        ArrayMap<String, String> parameter = new ArrayMap<>();
        parameter.put("slotAccessType", "0");
        parameter.put("actualInteractiveType", String.valueOf(actualInteractiveType));
        ViewReportUtils.reportByLogType(adSlot, type, adData, parameter);
    }
}
