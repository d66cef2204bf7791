/*
 * Shows a full-screen splash ad that starts hidden and loads either a static image or an animated
 * GIF. When the picture reports a successful load, the view becomes visible, sends an exposure
 * report and runs a once-per-second countdown on the skip label that ends in a timeout callback.
 * Each instance registers under a random UUID key with the shared FoxListenerManager, so close
 * events from the landing activity come back through update; destroy unregisters it and cancels
 * the countdown. A click on the picture opens the ad's landing URL and sends at most one click
 * report per setData. Every method first offers the call to the Robust PatchProxy and returns
 * early when a patch handles it.
 */
package com.bravavik.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavik.android.view.holder.FoxSplashAd;
import com.bravavik.android.view.imageloader.FoxGifView;
import com.bravavik.android.view.imageloader.FoxImageLoaderCalback;
import com.bravavik.android.view.imageloader.FoxWebImageView;
import com.bravavik.android.view.interfaces.FoxBaseAdListener;
import com.bravavik.android.view.util.FoxViewMaidianUtils;
import com.bravavik.android.view.video.FoxListenerObserver;
import com.bravavik.android.view.bean.FoxResponseBean;
import com.bravavik.android.view.video.utils.FoxListenerManager;
import com.bravavik.android.view.video.utils.FoxStringUtil;
import com.bravavik.tm.base.util.FoxBaseCommonUtils;
import com.bravavik.tm.base.util.FoxBaseLogger;
import com.bravavik.tm.base.util.FoxBaseSPUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.UUID;

/**
 * 开屏广告
 */

public class FoxNewShView extends RelativeLayout implements FoxListenerObserver, FoxSplashAd, View.OnClickListener {
    /**
     * Hook that the Robust PatchProxy checks at the start of each method to decide whether a
     * patched version runs instead of the body below.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "FoxNewShView";
    /**
     * Countdown length in seconds, default 5. It is static, so a value set through setCountTtime
     * on any instance is seen by every instance. It is read when a load finishes, so a change made
     * after that does not affect the running countdown.
     */
    private static int COUNT_TIME = 5;

    private Context mContext;
    private FoxResponseBean mTmResponse;
    private FoxResponseBean.DataBean mData;

    private FoxGifView mGifView;
    private FoxWebImageView mImageView;
    private TextView mTimeView;
    private ImageView mAdView;

    /**
     * Both are created lazily by a load callback's finish and cleared by destroy, so onClick and
     * destroy check them for null before cancelling.
     */
    private Handler timerHandler = null;
    private Runnable timerRunnable = null;
    /**
     * Guards doResponse(1) so only the first click after setData produces a click report; setData
     * resets it when it receives non-null data.
     */
    private boolean is_clicked = false;
    /**
     * When non-null, it is handed to FoxActivity.starActivity together with the key and URL on
     * click; otherwise the shorter overload is used.
     */
    private Intent mIntent;

    private FoxBaseAdListener mAdListener;
    /**
     * Random UUID created in initView. It serves as the observer key with FoxListenerManager, as
     * the key passed to FoxActivity, and as the shared-preferences key under which the slot id is
     * stored on click.
     */
    private String mkey;
    private String mAppKey, mAppSecret;

    private String mUserId;
    /**
     * Written to shared preferences as text under mkey when the ad is clicked.
     */
    private int mAdslotId;

    public FoxNewShView(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    public FoxNewShView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoxNewShView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // The styled attributes are obtained and recycled straight away, so no XML attribute value
        // is read here.
        context.obtainStyledAttributes(attrs, R.styleable.FoxShView).recycle();
        initView(context);
    }

    public void setAdListener(FoxBaseAdListener adListener) {
        this.mAdListener = adListener;
    }

    /**
     * Keeps the response, and its data, only when each is non-null; a null response or null data
     * leaves the earlier values and the click flag untouched.
     */
    public void setData(FoxResponseBean response) {
        if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 724, new Class[]{FoxResponseBean.class}, Void.TYPE).isSupported) {
            return;
        }
        if (response != null) {
            this.mTmResponse = response;
            FoxResponseBean.DataBean data = response.getData();
            if (data != null) {
                this.mData = data;
                is_clicked = false;
            }
        }
    }

    @Override
    public void setCountTtime(int second) {
        if (PatchProxy.proxy(new Object[]{new Integer(second)}, this, changeQuickRedirect, false, 725, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (second > 0) {
            COUNT_TIME = second;
            mTimeView.setText(COUNT_TIME + " 跳过");
        }
    }

    public void setConfigInfo(String appKey, String appSecret) {
        this.mAppKey = appKey;
        this.mAppSecret = appSecret;
    }

    /**
     * Switches to GIF mode: hides the static image view and hands the URL to the GIF view, whose
     * load callback then starts the countdown.
     */
    public void setGifUrl(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 726, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (mImageView != null) {
            mImageView.setVisibility(View.GONE);
        }
        if (mGifView != null) {
            mGifView.setVisibility(View.VISIBLE);
            mGifView.setGifUrl(url);
        }
    }

    /**
     * Switches to static mode, showing the default background drawable while the URL loads; its
     * load callback starts the countdown.
     */
    public void setImageUrl(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 727, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (mGifView != null) {
            mGifView.setVisibility(View.GONE);
        }
        if (mImageView != null) {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageUrl(url, R.drawable.default_image_background);
        }
    }

    public void setTimeViewIsDisplay(boolean is_display) {
        if (PatchProxy.proxy(new Object[]{new Byte(is_display ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 728, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (mTimeView != null) {
            mTimeView.setVisibility(is_display ? VISIBLE : GONE);
        }
    }

    public void setAdViewIsDisplay(boolean is_display) {
        if (PatchProxy.proxy(new Object[]{new Byte(is_display ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 729, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (mAdView != null) {
            mAdView.setVisibility(is_display ? VISIBLE : GONE);
        }
    }

    /**
     * Unregisters the observer so update stops arriving, stops the current image load and cancels
     * any pending countdown tick. After mImageView is nulled, later setImageUrl and setScaleType
     * calls do nothing. Any exception is printed and swallowed.
     */
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 730, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            FoxBaseLogger.jLog().d("FoxNewShView——>destroy");
            FoxListenerManager.getInstance().unregistrationObserver(this.mkey, this);
            if (mImageView != null) {
                mImageView.stopCurrentFuture(true);
                mImageView = null;
            }
            if (timerHandler != null && timerRunnable != null) {
                timerHandler.removeCallbacks(timerRunnable);
            }

            timerHandler = null;
            timerRunnable = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called by FoxListenerManager for this instance's key. Only keys containing "key_ad_clos" are
     * handled. The payload is cast to String, so a non-String object throws a ClassCastException
     * that the catch swallows.
     */
    @Override
    public void update(String key, Object object) {
        if (PatchProxy.proxy(new Object[]{key, object}, this, changeQuickRedirect, false, 731, new Class[]{String.class, Object.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (!FoxBaseCommonUtils.isEmpty(key) && key.contains("key_ad_clos")) {
                if (mAdListener != null) {
                    FoxBaseLogger.jLog().d("FoxNewShView——>onAdActivityClose:" + (String) object);
                    mAdListener.onAdActivityClose((String) object);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (PatchProxy.proxy(new Object[]{scaleType}, this, changeQuickRedirect, false, 732, new Class[]{ImageView.ScaleType.class}, Void.TYPE).isSupported) {
            return;
        }
        if (mImageView != null) {
            mImageView.setScaleType(scaleType);
        }
    }


    /**
     * Ignored until a response has been set and the view is VISIBLE, which happens only after a
     * load finishes. Cancelling the pending tick first means onTimeOut cannot fire after a click.
     * The listener is told first, then the slot id is stored, then the landing page opens, then
     * the one-time click report goes out.
     */
    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 733, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        try {
            if (mTmResponse != null && getVisibility() == VISIBLE) {
                if (timerHandler != null && timerRunnable != null) {
                    timerHandler.removeCallbacks(timerRunnable);
                }
                if (mAdListener != null) {
                    mAdListener.onAdClick();
                }
                if (mData != null) {
                    if (!FoxBaseCommonUtils.isEmpty(mkey)) {
                        FoxBaseSPUtils.getInstance().setString(mkey, mAdslotId + "");
                    }
                    FoxBaseLogger.jLog().d("FoxNewShView——>onAdClick" + mData.getActivityUrl());
                    if (mIntent == null) {
                        FoxActivity.starActivity(mContext, mkey, FoxStringUtil.appandUrl(mData.getActivityUrl()), 3);
                    } else {
                        FoxActivity.starActivity(mContext, mkey, FoxStringUtil.appandUrl(mData.getActivityUrl()), mIntent, 3);
                    }
                }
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
     * Registers the observer, inflates fox_splash_container into this layout, looks up the four
     * child views and wires the click and load callbacks. It ends by hiding the whole view until a
     * load finishes.
     */
    private void initView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 734, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        mkey = UUID.randomUUID().toString();
        FoxListenerManager.getInstance().registrationObserver(mkey, this);
        inflate(context, R.layout.fox_splash_container, this);
        mImageView = (FoxWebImageView) findViewById(R.id.image_content);
        mTimeView = (TextView) findViewById(R.id.time_button);
        mAdView = (ImageView) findViewById(R.id.ad_icon);
        mGifView = (FoxGifView) findViewById(R.id.image_gif);
        // GIF view hidden by default, so the static image view is the starting mode until
        // setGifUrl is called.
        mGifView.setVisibility(GONE);
        mTimeView.setText(COUNT_TIME + " 跳过");
        // The skip label only notifies onCloseClick; it does not cancel the countdown, which keeps
        // running unless destroy is called.
        mTimeView.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 736, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (mAdListener != null) {
                    mAdListener.onCloseClick();
                    FoxBaseLogger.jLog().d("FoxNewShView——>onCloseClick");
                }
            }
        });
        // Both picture views share this class's onClick, so a click on either opens the landing
        // page.
        mImageView.setOnClickListener(this);
        mGifView.setOnClickListener(this);
        mImageView.setLoadCallback(new FoxImageLoaderCalback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void finish() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 737, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // One-element array so the anonymous runnable can decrement a captured local.
                    // Each finish gets a fresh counter starting at the current COUNT_TIME.
                    int[] countDown = {COUNT_TIME};
                    if (timerHandler == null) {
                        // Created lazily on the thread that delivers finish, so that thread needs
                        // a Looper; later loads reuse the same Handler.
                        timerHandler = new Handler();
                    }
                    // Cancels a countdown left by an earlier finish, so a second load restarts the
                    // timer instead of running two side by side.
                    if (timerRunnable != null) {
                        timerHandler.removeCallbacks(timerRunnable);
                        timerRunnable = null;
                    }
                    if (timerRunnable == null) {
                        timerRunnable = new Runnable() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void run() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 739, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                // Each tick decrements, updates the label and reposts itself after
                                // 1000 ms while the count is above zero; at zero it calls
                                // onTimeOut once and stops. Example with COUNT_TIME 5: the label
                                // shows 4, 3, 2, 1, 0 at seconds 1 to 5, and onTimeOut fires at
                                // about 5 seconds.
                                countDown[0] = countDown[0] - 1;
                                if (mTimeView != null) {
                                    mTimeView.setText(countDown[0] + " 跳过");
                                }
                                if (countDown[0] > 0) {
                                    timerHandler.postDelayed(this, 1000);
                                } else {
                                    if (mAdListener != null) {
                                        mAdListener.onTimeOut();
                                        FoxBaseLogger.jLog().d("FoxNewShView——>onTimeOut");
                                    }
                                }
                            }
                        };
                    }
                    // The first tick comes one second after the load, so the full count stays on
                    // the label for that first second.
                    timerHandler.postDelayed(timerRunnable, 1000);

                    // Becoming VISIBLE here is what enables onClick, which ignores clicks while
                    // the view is hidden.
                    setVisibility(VISIBLE);
                    // Type 0 is sent after a finished load, type 1 after the first click.
                    doResponse(0);
                    if (mAdListener != null) {
                        mAdListener.onReceiveAd();
                        mAdListener.onAdExposure();
                        FoxBaseLogger.jLog().d("FoxNewShView——>onReceiveAd");
                        FoxBaseLogger.jLog().d("FoxNewShView——>onAdExposure");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 738, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (mAdListener != null) {
                    mAdListener.onLoadFailed();
                    FoxBaseLogger.jLog().d("FoxNewShView——>onLoadFailed");
                }
            }
        });

        // Mirrors the image callback with its own counter. Both share timerHandler and
        // timerRunnable, so the callback that finishes last owns the countdown.
        mGifView.setLoadCallback(new FoxImageLoaderCalback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void finish() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 740, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                try {
                    int[] countDown = {COUNT_TIME};
                    if (timerHandler == null) {
                        timerHandler = new Handler();
                    }
                    if (timerRunnable != null) {
                        timerHandler.removeCallbacks(timerRunnable);
                        timerRunnable = null;
                    }
                    if (timerRunnable == null) {
                        timerRunnable = new Runnable() {
                            public static ChangeQuickRedirect changeQuickRedirect;

                            @Override
                            public void run() {
                                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 742, new Class[0], Void.TYPE).isSupported) {
                                    return;
                                }
                                countDown[0] = countDown[0] - 1;
                                if (mTimeView != null) {
                                    mTimeView.setText(countDown[0] + " 跳过");
                                }
                                if (countDown[0] > 0) {
                                    timerHandler.postDelayed(this, 1000);
                                } else {
                                    if (mAdListener != null) {
                                        mAdListener.onTimeOut();
                                        FoxBaseLogger.jLog().d("FoxNewShView——>onTimeOut");
                                    }
                                }
                            }
                        };
                    }
                    timerHandler.postDelayed(timerRunnable, 1000);

                    setVisibility(VISIBLE);
                    doResponse(0);
                    if (mAdListener != null) {
                        mAdListener.onReceiveAd();
                        mAdListener.onAdExposure();
                        FoxBaseLogger.jLog().d("FoxNewShView——>onReceiveAd");
                        FoxBaseLogger.jLog().d("FoxNewShView——>onAdExposure");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 741, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (mAdListener != null) {
                    mAdListener.onLoadFailed();
                    FoxBaseLogger.jLog().d("FoxNewShView——>onLoadFailed");
                }
            }
        });

        // INVISIBLE rather than GONE, so the view keeps its layout space while the picture loads.
        this.setVisibility(INVISIBLE);
    }


    /**
     * Builds an extras map with slotAccessType set to "0" and passes it, with the type and the
     * current mData, to FoxViewMaidianUtils.doResponse.
     */
    private void doResponse(int type) {
        if (PatchProxy.proxy(new Object[]{new Integer(type)}, this, changeQuickRedirect, false, 735, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        ArrayMap<String, String> exts = new ArrayMap<>();
        exts.put("slotAccessType", 0 + "");
        FoxViewMaidianUtils.doResponse(type, mData, exts);
    }
}
